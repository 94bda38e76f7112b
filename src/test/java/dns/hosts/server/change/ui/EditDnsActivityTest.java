/*
 * Runs the DNS editor end to end. The home page's DNS button starts EditDnsActivity for a result,
 * the user saves a spinner preset or a typed pair, and the test hands the result back to the home
 * page. Each round then checks three things: the home page's DNS line, the servers in the intent
 * that starts NewTrendVpnService, and the servers that a newly built StubActivity passes on along
 * the boot path. A final opening of the editor checks that the last choice is restored.
 */
package dns.hosts.server.change.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dns.hosts.localvpn.core.NewTrendVpnService;
import dns.hosts.server.change.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class EditDnsActivityTest {

    /** The DNS servers of the next VPN start the app asked for. */
    private static List<String> nextVpnDnsServers(Activity activity) {
        // Each call takes one start off the application's queue, so starts have to be read in the
        // order they were made.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertNotNull("VPN not started", start);
        assertEquals(NewTrendVpnService.class.getName(), start.getComponent().getClassName());
        return start.getStringArrayListExtra(NewTrendVpnService.getDnsExtra());
    }

    /** Opens the editor from the home page's DNS button, as the user does. */
    private static EditDnsActivity openEditor(HomeAcitity home) {
        home.findViewById(R.id.dns).performClick();
        Intent editorIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Building the editor from the captured intent keeps whatever extras the home page passed.
        // The idle then runs any work posted during setup before the fields are read.
        EditDnsActivity editor = Robolectric.buildActivity(EditDnsActivity.class, editorIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void savedPresetsAndCustomPairReachHomePageVpnAndBootPath() {
        // With a null prepare result, the home page can start the service directly, which puts a
        // start intent in the queue for this test to read.
        ShadowVpnService.setPrepareResult(null); // VPN consent already held
        HomeAcitity home = Robolectric.buildActivity(HomeAcitity.class).setup().get();
        ShadowLooper.idleMainLooper();
        String[] quad101 = home.getResources().getStringArray(R.array.quad101_dns);
        String[] cloudflare = home.getResources().getStringArray(R.array.cloudflare_dns);
        String[] custom = {"127.0.0.53", "127.0.0.54"};
        // Spinner positions 4 and 5 are expected to fill the quad101 and cloudflare arrays, and
        // position 0 is the custom entry. expected[i] lines up with presets[i].
        int[] presets = {4, 5, 0};
        String[][] expected = {quad101, cloudflare, custom};

        for (int i = 0; i < presets.length; i++) {
            EditDnsActivity editor = openEditor(home);
            ((Spinner) editor.findViewById(R.id.spinner)).setSelection(presets[i]);
            // The looper is idled so the selection has taken effect on the fields before they are
            // read.
            ShadowLooper.idleMainLooper();
            EditText dns1 = editor.findViewById(R.id.dns1);
            EditText dns2 = editor.findViewById(R.id.dns2);
            // For the custom position the pair is typed by hand, as a user would type it.
            if (presets[i] == 0) {
                dns1.setText(custom[0]);
                dns2.setText(custom[1]);
            }
            assertEquals(expected[i][0], dns1.getText().toString());
            editor.findViewById(R.id.addEditHostButton).performClick();
            ShadowActivity editorShadow = shadowOf(editor);
            // The save button has to set RESULT_OK. The home page is then given that same result
            // by hand, because Robolectric does not route activity results back on its own.
            assertEquals(Activity.RESULT_OK, editorShadow.getResultCode());

            shadowOf(home).receiveResult(editor.getIntent(), editorShadow.getResultCode(),
                    editorShadow.getResultIntent());
            ShadowLooper.idleMainLooper();
            // The label has two spaces after the colon and two after the comma, and it has to
            // match exactly.
            assertEquals("DNS Server:  " + expected[i][0] + ",  " + expected[i][1],
                    ((TextView) home.findViewById(R.id.primaryDns)).getText().toString());
            // Saving also asks for a VPN start that carries both servers, primary first.
            assertEquals(Arrays.asList(expected[i]), nextVpnDnsServers(home));

            // The boot path: StubActivity reads the servers through HostsManager.updateDnsServers.
            StubActivity boot = Robolectric.buildActivity(StubActivity.class).setup().get();
            // A new StubActivity reads the stored servers, which shows the choice was persisted
            // and not only passed in the result intent.
            assertEquals(Arrays.asList(expected[i]), nextVpnDnsServers(boot));
        }

        // The last save in the loop was the custom pair, so reopening the editor shows position 0
        // and the typed second server.
        EditDnsActivity editor = openEditor(home);
        assertEquals(0, ((Spinner) editor.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(custom[1], ((EditText) editor.findViewById(R.id.dns2)).getText().toString());
    }
}
