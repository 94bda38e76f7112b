/*
 * Tests the pattern lock on a 3 by 3 grid in two modes: the record mode opened from the setting
 * page, and the unlock mode that the home screen opens when it returns to the foreground. draw
 * turns a list of cell indexes into one touch gesture on R.id.lockView. Each test then reads the
 * prompt in R.id.dsc and the pattern stored in Prefs to see how the activity answered. Cells are
 * numbered row by row from 0, and a stored pattern is those digits joined together, such as
 * "25876".
 */
package dns.hosts.server.change.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import dns.hosts.server.change.HostsEditorApplication;
import dns.hosts.server.change.R;
import dns.hosts.server.change.core.support.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    /**
     * Cells 0, 1, 2, 5 and 8 run along the top row and then down the right column. The second test
     * stores them as "01258".
     */
    private static final int[] RIGHT = {0, 1, 2, 5, 8};
    /**
     * The first four cells are the same as RIGHT, and the last one is the centre, so only the
     * final point differs.
     */
    private static final int[] WRONG = {0, 1, 2, 5, 4};

    @Test
    public void settingPatternNeedsFivePointsDrawnTwiceAlike() {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Three points are below the five-point minimum, so the activity asks for more and keeps
        // nothing.
        draw(activity, 0, 1, 2);
        assertEquals(activity.getString(R.string.points_need), description(activity));
        draw(activity, RIGHT);
        assertEquals(activity.getString(R.string.input_again), description(activity));
        // The second drawing differs from the first, so the pair fails.
        draw(activity, WRONG);
        assertEquals(activity.getString(R.string.pattern_fail), description(activity));
        // A mismatch starts over: the next pattern is a new first one, not compared with the old one.
        draw(activity, 2, 5, 8, 7, 6);
        assertEquals(activity.getString(R.string.input_again), description(activity));
        // No pattern is stored until a second drawing matches the first.
        assertEquals("", Prefs.Companion.getPattern(activity));
        draw(activity, 2, 5, 8, 7, 6);
        // The matching second drawing saves the cells as a digit string and closes the screen.
        assertEquals("25876", Prefs.Companion.getPattern(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackToForegroundAsksForThePattern() {
        Prefs.Companion.setPattern(RuntimeEnvironment.getApplication(), "01258");
        HostsEditorApplication.Companion.setPasswordVerified(true); // just set on the setting page
        ActivityController<HomeAcitity> home = Robolectric.buildActivity(HomeAcitity.class).setup();
        // With the flag set and the activity just created, no lock screen starts, so a fresh
        // launch right after setting a pattern does not ask for it.
        assertNull("lock opened right after setting it", shadowOf(home.get()).getNextStartedActivity());

        // Pausing, stopping, restarting and resuming is how the test sends the home screen to the
        // background and brings it back. This return is what starts the lock.
        home.pause().stop().restart().resume();
        PasswordActivity lock = openLock(home);
        // Each of five wrong tries shows validate_fail and leaves the lock open.
        for (int attempt = 1; attempt <= 5; attempt++) {
            draw(lock, WRONG);
            assertEquals(lock.getString(R.string.validate_fail), description(lock));
        }
        assertFalse(lock.isFinishing());
        draw(lock, RIGHT);
        assertTrue(lock.isFinishing());
        // The successful unlock is remembered, so resuming the home screen does not start the lock
        // again.
        home.restart().resume();
        assertNull("lock opened again after unlocking", shadowOf(home.get()).getNextStartedActivity());

        home.pause().stop().restart().resume();
        lock = openLock(home);
        // The new lock counts from zero, so six wrong tries reach max_retry_times and disable the
        // grid. After that even the right pattern is ignored.
        for (int attempt = 1; attempt <= 6; attempt++) draw(lock, WRONG);
        assertEquals(lock.getString(R.string.max_retry_times), description(lock));
        assertFalse(lock.findViewById(R.id.lockView).isEnabled());
        draw(lock, RIGHT);
        assertFalse("the disabled grid took a pattern", lock.isFinishing());
    }

    /** Checks the lock is the next screen started, shows it, and stops the home screen behind it. */
    private static PasswordActivity openLock(ActivityController<HomeAcitity> home) {
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        // Unlock mode is requested with the int extra MODE set to 1000. The record mode opened
        // from the setting page carries no MODE extra.
        assertEquals(1000, intent.getIntExtra("MODE", 0));
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        // The lock now covers the home screen, so home is paused and stopped as a device would do
        // it, and the next restart counts as a return to the foreground.
        home.pause().stop();
        return lock;
    }

    /** Drags a finger over the given cells of the lock grid and lifts it. */
    private static void draw(PasswordActivity activity, int... cells) {
        View grid = activity.findViewById(R.id.lockView);
        // The grid may have no size here, so it is laid out once at 900 by 900, which gives
        // 300-pixel cells.
        if (grid.getWidth() == 0) {
            int size = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
            grid.measure(size, size);
            grid.layout(0, 0, 900, 900);
        }
        // Touches land on cell centres. Cell 5 is column 2, row 1, so with 300 pixels per cell it
        // is touched at (750, 450).
        float third = grid.getWidth() / 3f;
        long downTime = SystemClock.uptimeMillis();
        // The loop runs one step past the last cell. Step 0 is ACTION_DOWN on the first cell, the
        // middle steps are ACTION_MOVE, and the extra step repeats the last cell as ACTION_UP. For
        // RIGHT that is one down, four moves and one up.
        for (int k = 0; k <= cells.length; k++) {
            int cell = cells[Math.min(k, cells.length - 1)];
            int action = k == 0 ? MotionEvent.ACTION_DOWN
                    : k == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    (cell % 3 + 0.5f) * third, (cell / 3 + 0.5f) * third, 0);
            grid.dispatchTouchEvent(event);
            // Events from obtain come from a shared pool, so each one is returned to the pool once
            // it has been dispatched.
            event.recycle();
        }
        // The looper is idled so that work posted during the gesture has run before the caller
        // reads the prompt or the finishing state.
        ShadowLooper.idleMainLooper();
    }

    private static String description(PasswordActivity activity) {
        return ((TextView) activity.findViewById(R.id.dsc)).getText().toString();
    }
}
