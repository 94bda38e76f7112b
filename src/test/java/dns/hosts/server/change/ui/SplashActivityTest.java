/*
 * Checks how SplashActivity ends. With storage permission granted it finishes and opens
 * HomeAcitity exactly once; after a refusal it finishes without opening it. Both tests then move
 * the main looper six seconds ahead, past the five-second fallback. homeStarts counts every start
 * aimed at the home screen, so a fallback start on top of the first one shows up as a count of
 * two.
 */
package dns.hosts.server.change.ui;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void grantedPermissionOpensHomeOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The ad stand-in reports its failure on the main thread; the failure path opens the home screen.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        // Six seconds of looper time runs every delayed task due by then, including the fallback.
        // A count of 1 shows that the fallback does not open home a second time.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("home screens opened, past the 5 s fallback", 1, homeStarts(splash));
    }

    @Test
    public void refusedPermissionClosesSplash() {
        // Resumed without turning the main looper: the user answers while the ad request is still out.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class)
                .create().start().postCreate(null).resume().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The refusal goes back through the activity's own callback, with the request code and
        // permissions it asked for.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("home screens opened, past the 5 s fallback", 0, homeStarts(splash));
    }

    private static int homeStarts(SplashActivity splash) {
        ComponentName home = new ComponentName(splash, HomeAcitity.class);
        int count = 0;
        // This drains every started activity in order and counts only those aimed at HomeAcitity,
        // ignoring any other screens.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (home.equals(started.getComponent())) count++;
        }
        return count;
    }
}
