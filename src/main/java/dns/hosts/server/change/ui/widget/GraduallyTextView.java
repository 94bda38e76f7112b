/*
 * Runs an endlessly repeating 2000 ms animator over the count of letters shown. Each frame builds
 * a new SpannableString of the text captured at start and makes the letters from that count to the
 * end transparent. stopLoading cancels the animator and sets the text again as a plain string,
 * which drops the span.
 */
package dns.hosts.server.change.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose text appears letter by letter while loading. The full text stays set; the
 * letters not shown yet are drawn transparent.
 */
public class GraduallyTextView extends TextView {
    private ValueAnimator animator;

    public GraduallyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        String text = getText().toString();
        // The text is read once here; a setText made while the animation runs is overwritten by
        // the next frame with this captured text.
        animator = ValueAnimator.ofInt(0, text.length());
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            SpannableString shown = new SpannableString(text);
            // For example, with the text "Loading" (7 letters) and an animated value of 3, "Loa"
            // is visible and "ding" is drawn transparent.
            shown.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), (int) animation.getAnimatedValue(),
                    text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(shown);
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) animator.cancel();
        setText(getText().toString());
    }
}
