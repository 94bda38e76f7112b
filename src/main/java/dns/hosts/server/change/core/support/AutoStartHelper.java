/*
 * Opens the screen where the user can let the app start automatically, choosing the target by
 * device manufacturer. openAutoStartSettings compares Build.MANUFACTURER, ignoring case, against a
 * fixed list of vendors. Each match names a vendor activity or sets an action on a single intent,
 * which is then started. If starting throws any exception, it opens the general system settings
 * screen instead.
 */
package dns.hosts.server.change.core.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AutoStartHelper {
  /**
   * Single shared instance; the private constructor stops any other from being made.
   */
  public static final AutoStartHelper INSTANCE = new AutoStartHelper();

  private AutoStartHelper() {
  }

  /**
   * The Kotlin intrinsic throws IllegalStateException if Build.MANUFACTURER is null, so callers
   * always get a non-null string.
   */
  public final String getManufacturer() {
    String manufacturer = Build.MANUFACTURER;
    Intrinsics.checkExpressionValueIsNotNull(manufacturer, "Build.MANUFACTURER");
    return manufacturer;
  }

  public final void openAutoStartSettings(Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    ComponentName cName = null;
    Intent intent = new Intent();
    try {
      // NEW_TASK lets startActivity work when context is not an Activity, such as a service or the
      // application.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Each branch calls getManufacturer() again, and case is ignored, so "Xiaomi" and "XIAOMI"
      // both match.
      if (StringsKt.equals(getManufacturer(), "xiaomi", true)) {
        cName = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");
      } else if (StringsKt.equals(getManufacturer(), "letv", true)) {
        // This branch leaves cName null, so the intent is resolved by the action alone.
        intent.setAction("com.letv.android.permissionautoboot");
      } else if (StringsKt.equals(getManufacturer(), "samsung", true)) {
        // In unflattenFromString, the leading dot after the slash is expanded with the package
        // name to form the full class name.
        cName =
                ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
      } else if (StringsKt.equals(getManufacturer(), "huawei", true)) {
        cName =
                ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
      } else if (StringsKt.equals(getManufacturer(), "vivo", true)) {
        cName =
                ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
      } else if (StringsKt.equals(getManufacturer(), "meizu", true)) {
        cName =
                ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
      } else if (StringsKt.equals(getManufacturer(), "oppo", true)) {
        cName =
                ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
      } else if (StringsKt.equals(getManufacturer(), "ulong", true)) {
        cName = new ComponentName("com.yulong.android.coolsafe",
                "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
      } else {
        // Any other maker gets the app's own details page in system settings, addressed by a
        // package: URI built from the context's package name.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
      }

      // cName is null for the letv and default branches, which leaves the action and data to pick
      // the activity; for the others the explicit component decides.
      intent.setComponent(cName);
      context.startActivity(intent);
    } catch (Exception e) {
      // A missing or non-exported vendor activity makes startActivity throw, for example
      // ActivityNotFoundException. The top-level Settings screen is then opened with NEW_TASK for
      // the same reason as above.
      context.startActivity(
              new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      );
    }
  }
}
