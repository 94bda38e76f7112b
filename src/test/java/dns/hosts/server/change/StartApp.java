/*
 * Runs up to ten steps from SplashActivity. A step first answers any new permission request by
 * granting every permission asked and calling onRequestPermissionsResult. It then runs the main
 * looper, and if the current activity started another with an explicit component, it builds and
 * sets up that activity to replace it. At the end the texts of the visible TextViews of the last
 * activity are printed depth first.
 */
package dns.hosts.server.change;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dns.hosts.server.change.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): Robolectric is the host. It creates the Application and the launcher
 * activity as Android would, grants the storage permission when the app asks, follows the activities the app
 * starts, and prints the screen that is showing at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Holds the request already answered, so the same request object is not granted again on a
        // later step.
        ShadowActivity.PermissionsRequest answered = null;
        for (int step = 0; step < 10; step++) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            ShadowLooper.idleMainLooper();
            Intent next = shadow.getNextStartedActivity();
            // With nothing started, or no explicit component, the clock moves forward one second
            // so delayed posts, such as a splash timer, can run before the next step.
            if (next == null || next.getComponent() == null) {
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                continue;
            }
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            activity = controller.setup().get();
        }
        ShadowLooper.idleMainLooper();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Any view that is not VISIBLE hides its whole subtree, so its children are skipped as
        // well.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
