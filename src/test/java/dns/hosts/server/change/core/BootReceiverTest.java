/*
 * Sends the boot-completed broadcast twice, once before and once after Prefs.setAutoboot turns
 * autoboot on. After each send it drains the main looper so the receiver has run before the
 * started-activity queue is read.
 */
package dns.hosts.server.change.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import dns.hosts.server.change.core.support.Prefs;
import dns.hosts.server.change.ui.StubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The boot broadcast opens StubActivity only when start at boot is on.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootOpensStubActivityOnlyWhenAutobootIsSet() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric delivers broadcasts on the main looper, so this idle is what lets the
        // receiver run before the check.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Nothing set the flag in this fresh application, so the first half runs with autoboot
        // off.
        Prefs.Companion.setAutoboot(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(StubActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
