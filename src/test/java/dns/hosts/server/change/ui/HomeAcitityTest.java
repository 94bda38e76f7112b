/*
 * Drives HomeAcitity through Robolectric, covering the link between its ViewPager and its bottom
 * RadioGroup, its options menu, and the exit dialog that Back shows. startHome builds a fresh home
 * screen for each test and idles the main looper so that work posted during setup has run. The two
 * Back tests share pressBackAndChoose, which finds the dialog tagged "dialog" and clicks one of
 * its buttons. The positive button has to stop NewTrendVpnService and finish the activity. The
 * negative button has to hide the task from recents when the hide setting is on, then go to the
 * launcher.
 */
package dns.hosts.server.change.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import dns.hosts.localvpn.core.NewTrendVpnService;
import dns.hosts.server.change.R;
import dns.hosts.server.change.ui.about.AboutDialogFragment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeAcitityTest {

    private HomeAcitity startHome() {
        HomeAcitity home = Robolectric.buildActivity(HomeAcitity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void pagerAndBottomBarFollowEachOther() {
        HomeAcitity home = startHome();
        ViewPager pager = home.findViewById(R.id.layoutContainer);
        RadioGroup bottomBar = home.findViewById(R.id.bottomBar);
        RadioButton setting = home.findViewById(R.id.setting);
        // A selected tab takes colorPrimary and an unselected one takes tab_color, so the text
        // colour shows which button the code treats as current.
        int primary = home.getResources().getColor(R.color.colorPrimary);

        setting.performClick();
        ShadowLooper.idleMainLooper();
        // The setting button maps to page 1, and the home button to page 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(primary, setting.getCurrentTextColor());

        // Turning the pager directly has to move the check back to the home button and swap the
        // colours, so the link works in both directions.
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.home, bottomBar.getCheckedRadioButtonId());
        assertEquals(primary, ((RadioButton) home.findViewById(R.id.home)).getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.tab_color), setting.getCurrentTextColor());
    }

    @Test
    public void menuItemsOpenWhatTheyName() {
        HomeAcitity home = startHome();
        for (int item : new int[] {R.id.like, R.id.vip}) {
            // The like and vip items both open a market: view intent. The loop checks only the
            // scheme, not which store page is opened.
            shadowOf(home).clickMenuItem(item);
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market", store.getData().getScheme());
        }

        shadowOf(home).clickMenuItem(R.id.about);
        ShadowLooper.idleMainLooper();
        DialogFragment about = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(AboutDialogFragment.Companion.getTag());
        // The dialog is looked up by the tag from AboutDialogFragment.Companion, so showing it
        // under any other tag fails this check.
        assertTrue("about dialog not shown", about instanceof AboutDialogFragment && about.getDialog().isShowing());
    }

    /** Presses Back on the home screen and clicks one of the exit dialog's buttons. */
    private void pressBackAndChoose(HomeAcitity home, int button) {
        // onKeyDown is called directly instead of dispatching a key event, so only the activity's
        // own Back handling is covered.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // The exit dialog is a DialogFragment tagged "dialog", and its buttons are AlertDialog
        // buttons reached through getButton.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("exit dialog not shown", dialog);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exitButtonStopsVpnAndFinishes() {
        HomeAcitity home = startHome();
        pressBackAndChoose(home, DialogInterface.BUTTON_POSITIVE);

        // The stop is recorded in the application's stopped-service queue and is read here as the
        // next entry.
        Intent stopped = shadowOf(home.getApplication()).getNextStoppedService();
        assertNotNull("VPN not stopped", stopped);
        assertEquals(NewTrendVpnService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backgroundButtonHidesTaskWhenSettingIsOnAndGoesHome() {
        // The shadow activity manager reports this single task, so an exclude-from-recents call
        // from the home screen lands on an object the test can inspect.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        HomeAcitity home = startHome();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(Collections.singletonList(task));
        // This click turns the hide setting on, which SettingFragmentTest checks through
        // Prefs.KEY_HIDE_APP.
        home.findViewById(R.id.hideSwitch).performClick();

        pressBackAndChoose(home, DialogInterface.BUTTON_NEGATIVE);

        assertTrue("task not hidden from recents", shadowOf(task).isExcludedFromRecents());
        // Going to the background shows up as a start of the launcher: ACTION_MAIN with
        // CATEGORY_HOME.
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }
}
