/*
 * Screen for choosing DNS servers. A spinner picks a preset index: 0 means servers typed by the
 * user, and other indices map to built-in string-array presets. loadSavedDns reads the saved index
 * and servers from Prefs into dnsModel. selectDnsPreset then fills the two text fields and locks
 * or unlocks them. The save button copies typed values into dnsModel in custom mode, stores it and
 * finishes.
 */
package dns.hosts.server.change.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import dns.host.server.change.ui.widget.TypefacedButton;
import dns.hosts.server.change.R;
import dns.hosts.server.change.core.DnsConfig;
import dns.hosts.server.change.core.support.Prefs;

import java.util.HashMap;

public final class EditDnsActivity extends BaseActivity {
  private HashMap<Integer, View> viewCache;

  /**
   * A view found once by id is reused; a null result is stored and searched again on the next
   * call.
   */
  @Override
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
   * Config that saveAndFinish stores. loadSavedDns fills it, the spinner changes only its preset
   * index, and in custom mode the save button copies the typed servers into it.
   */
  private DnsConfig dnsModel = new DnsConfig();

  /**
   * Tracks the spinner position; the initial 1 is replaced by the saved index in onCreate before
   * it is used.
   */
  private int selectedIndex = 1;

  /**
   * Sets the result and stores the config but does not close the screen; the click handler calls
   * finish() after it.
   */
  public final void saveAndFinish(DnsConfig dns) {
    Intrinsics.checkParameterIsNotNull(dns, "dns");
    setResult(RESULT_OK, new Intent(this, HomeAcitity.class));
    Prefs.Companion.saveDnsConfig(this, dns);
  }

  /**
   * Index 0 returns dnsModel itself with its current servers and unlocks both fields. Any other
   * index builds a new config from a preset array; for example, 2 copies the first two open_dns
   * entries into a new DnsConfig with index 2 and locks the fields. The returned config is not
   * kept; dnsModel gains only the new index.
   */
  public final DnsConfig selectDnsPreset(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    this.dnsModel.setPresetIndex(selectedIndex);
    String[] presetStrings = null;
    switch (selectedIndex) {
      case 0:
        break;
      case 1:
        presetStrings = this.getResources().getStringArray(R.array.google_dns);
        break;
      case 2:
        presetStrings = this.getResources().getStringArray(R.array.open_dns);
        break;
      case 3:
        presetStrings = this.getResources().getStringArray(R.array.quad9_dns);
        break;
      case 4:
        presetStrings = this.getResources().getStringArray(R.array.quad101_dns);
        break;
      case 5:
        presetStrings = this.getResources().getStringArray(R.array.cloudflare_dns);
        break;
      // Any index above 5, and any negative one, falls through to the comodo_secure_dns array.
      default:
        presetStrings = this.getResources().getStringArray(R.array.comodo_secure_dns);
    }

    DnsConfig dns;
    if (presetStrings == null) {
      dns = this.dnsModel;
      dns.setPresetIndex(0);
    } else {
      dns = new DnsConfig();
      // Each preset array needs at least two entries, or this throws
      // ArrayIndexOutOfBoundsException.
      dns.setDns1(presetStrings[0]);
      dns.setDns2(presetStrings[1]);
      dns.setPresetIndex(this.selectedIndex);

    }

    ((EditText) findCachedView(R.id.dns1)).setText(dns.getDns1());
    ((EditText) findCachedView(R.id.dns2)).setText(dns.getDns2());
    // A non-zero index means fixed preset servers, so the fields are read-only; index 0 lets the
    // user type.
    int i = dns.getPresetIndex();
    if (i != 0) {
      EditText dns1 = (EditText) findCachedView(R.id.dns1);
      Intrinsics.checkExpressionValueIsNotNull(dns1, "dns1");
      dns1.setEnabled(false);
      EditText dns2 = (EditText) findCachedView(R.id.dns2);
      Intrinsics.checkExpressionValueIsNotNull(dns2, "dns2");
      dns2.setEnabled(false);
    } else {
      EditText dns1 = (EditText) findCachedView(R.id.dns1);
      Intrinsics.checkExpressionValueIsNotNull(dns1, "dns1");
      dns1.setEnabled(true);
      EditText dns2 = (EditText) findCachedView(R.id.dns2);
      Intrinsics.checkExpressionValueIsNotNull(dns2, "dns2");
      dns2.setEnabled(true);
    }

    return dns;
  }

  public final DnsConfig getDnsModel()  {
    return this.dnsModel;
  }

  public final int getSelectedIndex()  {
    return this.selectedIndex;
  }

  /**
   * The array length decides what is copied. Two or more entries set both servers, one sets only
   * dns1, and none leaves dnsModel's servers untouched.
   */
  public final void loadSavedDns()  {
    Pair<Integer, String[]> dns = Prefs.Companion.getDnsConfig(this);
    this.selectedIndex = dns.getFirst();
    if (dns.getSecond().length > 1) {
      this.dnsModel.setDns1(kotlin.collections.ArraysKt.getOrNull(dns.getSecond(), 0));
      this.dnsModel.setDns2(kotlin.collections.ArraysKt.getOrNull(dns.getSecond(), 1));
    } else if (dns.getSecond().length > 0) {
      this.dnsModel.setDns1(kotlin.collections.ArraysKt.getOrNull(dns.getSecond(), 0));
    }

    this.dnsModel.setPresetIndex(dns.getFirst());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.edit_dns);
    this.loadSavedDns();
    // Order matters here. setContentView must come before these calls because they look up the
    // fields. loadSavedDns must run first so the preset and the spinner use the saved index rather
    // than the default 1.
    this.selectDnsPreset(this.selectedIndex);
    ((Spinner) findCachedView(R.id.spinner)).setSelection(this.selectedIndex, true);
    Spinner spinner = (Spinner) findCachedView(R.id.spinner);
    Intrinsics.checkExpressionValueIsNotNull(spinner, "spinner");
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Skips reloading when the spinner reports the index already shown, such as the selection
        // made above in onCreate.
        if (position != EditDnsActivity.this.getSelectedIndex()) {
          EditDnsActivity.this.selectDnsPreset(position);
        }

      }

      @Override
      public void onNothingSelected(AdapterView parent) {
      }
    });

    ((TypefacedButton) this.findCachedView(R.id.addEditHostButton)).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            // Only custom mode reads the text fields; for a preset, dnsModel keeps its servers and
            // only its index has changed.
            if (EditDnsActivity.this.getDnsModel().getPresetIndex() == 0) {
              DnsConfig dnsModel = EditDnsActivity.this.getDnsModel();
              EditText dns1 = (EditText) EditDnsActivity.this.findCachedView(R.id.dns1);
              Intrinsics.checkExpressionValueIsNotNull(dns1, "dns1");
              dnsModel.setDns1(dns1.getText().toString());
              dnsModel = EditDnsActivity.this.getDnsModel();
              EditText dns2 = (EditText) EditDnsActivity.this.findCachedView(R.id.dns2);
              Intrinsics.checkExpressionValueIsNotNull(dns2, "dns2");
              dnsModel.setDns2(dns2.getText().toString());
            }

            EditDnsActivity.this.saveAndFinish(EditDnsActivity.this.getDnsModel());
            EditDnsActivity.this.finish();
          }
        });
  }
}
