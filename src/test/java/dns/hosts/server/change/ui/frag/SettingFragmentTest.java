/*
 * Tests the setting page reached from the home screen's bottom bar. Each switch writes its Prefs
 * key and may start a follow-up screen, and a newly opened home screen shows the stored values as
 * checked. Follow-up screens are read in start order from the shadow activity queue, one for each
 * switch that starts one. A second test calls AutoStartHelper with the application instead of an
 * activity.
 */
package dns.hosts.server.change.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.Switch;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.DeviceReceiver;
import dns.hosts.server.change.core.support.AutoStartHelper;
import dns.hosts.server.change.core.support.Prefs;
import dns.hosts.server.change.ui.HomeAcitity;
import dns.hosts.server.change.ui.PasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Starts the home screen and turns to its setting page with the bottom bar. */
    private static HomeAcitity openSettingPage() {
        HomeAcitity home = Robolectric.buildActivity(HomeAcitity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.setting).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static boolean isChecked(HomeAcitity home, int row) {
        return ((Switch) home.findViewById(row)).isChecked();
    }

    @Test
    public void eachRowStoresItsValueAndShowsItAgain() {
        HomeAcitity home = openSettingPage();

        home.findViewById(R.id.patternSwitch).performClick();
        Intent pattern = shadowOf(home).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), pattern.getComponent().getClassName());
        // The pattern switch opens PasswordActivity with no MODE extra, which is the record mode,
        // not the unlock mode.
        assertFalse("pattern screen must record, not unlock", pattern.hasExtra("MODE"));

        // The hide switch only stores its flag. If it started a screen, the next read below would
        // return that screen instead of the settings intent.
        home.findViewById(R.id.hideSwitch).performClick();
        assertTrue(Prefs.Companion.getBooleanPref(home, Prefs.KEY_HIDE_APP));

        home.findViewById(R.id.bootSwitch).performClick();
        assertTrue(Prefs.Companion.getBooleanPref(home, Prefs.KEY_AUTOBOOT));
        // Turning autoboot on also opens the app's details page in system settings, addressed by a
        // package: URI whose scheme-specific part is the package name.
        Intent autoStart = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, autoStart.getAction());
        assertEquals(home.getPackageName(), autoStart.getData().getSchemeSpecificPart());

        home.findViewById(R.id.protectSwitch).performClick();
        assertTrue(Prefs.Companion.getBooleanPref(home, Prefs.KEY_OFF_PROTECT));
        // Turning off-protect on asks for device admin for DeviceReceiver through the standard
        // add-admin intent.
        Intent admin = shadowOf(home).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(home, DeviceReceiver.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The pattern row is restored from the stored pattern, so one is saved here by hand, as
        // the record screen would have saved it.
        Prefs.Companion.setPattern(home, "01258");
        // A second home screen reads every value afresh, so a checked switch here shows what was
        // stored, not state left in the first screen's views.
        HomeAcitity again = openSettingPage();
        for (int row : new int[] {R.id.patternSwitch, R.id.hideSwitch, R.id.bootSwitch, R.id.protectSwitch}) {
            assertTrue("row not restored: " + again.getResources().getResourceEntryName(row), isChecked(again, row));
        }

        // Clicking again turns both rows off, and turning the pattern row off empties the stored
        // pattern.
        again.findViewById(R.id.patternSwitch).performClick();
        again.findViewById(R.id.hideSwitch).performClick();
        assertEquals("", Prefs.Companion.getPattern(again));
        assertFalse(Prefs.Companion.getBooleanPref(again, Prefs.KEY_HIDE_APP));
    }

    @Test
    public void autoStartFallsBackToSettingsFromANonActivityContext() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an intent that resolves to nothing throws, so only
        // intents with a registered handler succeed. ACTION_SETTINGS below is the only handler
        // given.
        shadowOf(app).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);

        // Called with the application instead of an activity, the helper ends up starting the
        // general settings screen.
        AutoStartHelper.INSTANCE.openAutoStartSettings(app);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
