/*
 * Pattern-lock screen with two modes chosen by the MODE extra. With a value of 1000 it checks a
 * drawn pattern against the one saved in Prefs. Otherwise it asks for a new pattern twice and
 * saves it when both draws match. Each completed draw goes through handlePattern to
 * onPatternComplete, which turns the hit indices into a digit string and branches on unlockMode
 * and step. A successful unlock or setup marks the password as verified on HostsEditorApplication
 * and finishes.
 */
package dns.hosts.server.change.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.github.ihsg.patternlocker.PatternIndicatorView;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.github.ihsg.patternlocker.OnPatternChangeListener;

import dns.hosts.server.change.HostsEditorApplication;
import dns.hosts.server.change.R;
import dns.hosts.server.change.core.support.Prefs;

import java.util.HashMap;
import java.util.List;

public final class PasswordActivity extends android.support.v7.app.AppCompatActivity {
  public static final Companion Companion = new Companion(null);

  /**
   * When true, back presses are swallowed, so this screen does not close by going back.
   */
  private boolean unlockMode;
  /**
   * Setup progress: 0 waits for the first draw and 1 for the confirming draw.
   */
  private int step;
  /**
   * Counts wrong unlock draws: draws one to five show validate_fail, and the sixth shows
   * max_retry_times and disables the lock view.
   */
  private int failCount;
  private String firstPattern = "";
  private HashMap<Integer, View> viewCache;

  public View findCachedView(int id) {
    if (viewCache == null) viewCache = new HashMap<>();
    View view = viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  /**
   * Joins the indices with no separators, so [0, 1, 2, 5, 8] becomes "01258"; a null list returns
   * null.
   */
  private String patternToString(List<Integer> pattern) {
    if (pattern != null) {
      StringBuffer buf = new StringBuffer();
      for (Integer num : pattern) {
        buf.append(num.intValue());
      }
      return buf.toString();
    } else {
      return null;
    }
  }

  @Override
  public void onBackPressed() {
    if (!unlockMode) super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_password);
    // A missing MODE, or any value other than 1000, means setup mode.
    if (getIntent().hasExtra("MODE")
        && getIntent().getIntExtra("MODE", 0) == 1000) {
      unlockMode = true;
      setTitle(getString(R.string.pattern_unlock));
    } else {
      unlockMode = false;
      setTitle(getString(R.string.setting_pattern));
      //init
      step = 0;
      failCount = 0;
      // Setup starts with RESULT_OK, so backing out reports OK; a completed setup switches the
      // result to RESULT_CANCELED.
      setResult(Activity.RESULT_OK);
    }

    PatternLockerView lockView = (PatternLockerView) findCachedView(R.id.lockView);
    lockView.setOnPatternChangedListener(new OnPatternChangeListener() {
      @Override
      public void onStart(PatternLockerView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
      }

      @Override
      public void onChange(PatternLockerView view, List hitIndexList) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(hitIndexList, "hitIndexList");
      }

      @Override
      public void onClear(PatternLockerView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
      }

      @Override
      public void onComplete(PatternLockerView view, List hitIndexList) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(hitIndexList, "hitIndexList");
        handlePattern(PasswordActivity.this, hitIndexList);
      }
    });
  }

  /**
   * Bridge from the listener to the private onPatternComplete; the raw List is passed on unchecked
   * as a list of Integer indices.
   */
  public static final void handlePattern(PasswordActivity activity, List pattern) {
    activity.onPatternComplete(pattern);
  }

  private void onPatternComplete(List<Integer> pattern) {

    String patternStr = patternToString(pattern);
    if (unlockMode) {
      String curPatternStr = Prefs.Companion.getPattern(this);
      // areEqual treats two nulls as equal, so any mismatch, including when no pattern is saved,
      // counts as a failure.
      if (Intrinsics.areEqual(curPatternStr, patternStr)) {
        PatternIndicatorView indicatorView = (PatternIndicatorView) findCachedView(R.id.lockIndicator);
        indicatorView.updateState(pattern, false);
        HostsEditorApplication.Companion.setPasswordVerified(true);
        finish();
      } else {
        ++failCount;
        if (failCount > 5) {
          PatternLockerView lockView = (PatternLockerView) findCachedView(R.id.lockView);
          Intrinsics.checkExpressionValueIsNotNull(lockView, "lockView");
          lockView.setEnabled(false);
          TextView dsc = (TextView) findCachedView(R.id.dsc);
          Intrinsics.checkExpressionValueIsNotNull(dsc, "dsc");
          dsc.setText(getString(R.string.max_retry_times));
        } else {
          TextView dsc = (TextView) findCachedView(R.id.dsc);
          Intrinsics.checkExpressionValueIsNotNull(dsc, "dsc");
          dsc.setText(getString(R.string.validate_fail));
        }

        PatternIndicatorView indicatorView = (PatternIndicatorView) findCachedView(R.id.lockIndicator);
        // Every failure shows the drawn pattern with true on both the indicator and the lock view,
        // while a successful unlock passes false.
        indicatorView.updateState(pattern, true);
        PatternLockerView lockView = (PatternLockerView) findCachedView(R.id.lockView);
        lockView.updateStatus(true);
      }
    } else {
      switch (step) {
        case 0:
          //step 1
          if (pattern.size() < 5) {
            TextView dsc = (TextView) findCachedView(R.id.dsc);
            Intrinsics.checkExpressionValueIsNotNull(dsc, "dsc");
            dsc.setText(getString(R.string.points_need));
            PatternIndicatorView indicatorView = (PatternIndicatorView) findCachedView(R.id.lockIndicator);
            indicatorView.updateState(pattern, true);
            PatternLockerView lockView = (PatternLockerView) findCachedView(R.id.lockView);
            lockView.updateStatus(true);
          } else {
            // Moves to the confirming step and keeps the string for comparison with the next draw;
            // a null string throws here.
            ++step;
            if (patternStr == null) Intrinsics.throwNpe();
            firstPattern = patternStr;
            TextView dsc = (TextView) findCachedView(R.id.dsc);
            Intrinsics.checkExpressionValueIsNotNull(dsc, "dsc");
            dsc.setText(getString(R.string.input_again));
            break;
          }
          break;
        case 1:
          // Whether or not the draws match, step returns to 0 afterwards. On a match the pattern
          // is saved and the screen finishes; on a mismatch the user starts over from the first
          // draw.
          if (Intrinsics.areEqual(firstPattern, patternStr)) {
            TextView dsc = (TextView) findCachedView(R.id.dsc);
            Intrinsics.checkExpressionValueIsNotNull(dsc, "dsc");
            dsc.setText(getString(R.string.pattern_success));
            Prefs.Companion.setPattern(this, firstPattern);
            HostsEditorApplication.Companion.setPasswordVerified(true);
            // Completed setup leaves with RESULT_CANCELED, replacing the RESULT_OK set in
            // onCreate.
            setResult(Activity.RESULT_CANCELED);
            finish();
          } else {
            TextView dsc = (TextView) findCachedView(R.id.dsc);
            Intrinsics.checkExpressionValueIsNotNull(dsc, "dsc");
            dsc.setText(getString(R.string.pattern_fail));
            PatternLockerView lockView = (PatternLockerView) findCachedView(R.id.lockView);
            lockView.updateStatus(true);
          }

          step = 0;
          break;
        default:
          step = 0;
          PatternLockerView lockView = (PatternLockerView) findCachedView(R.id.lockView);
          lockView.clearHitState();
      }
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

  }
}
