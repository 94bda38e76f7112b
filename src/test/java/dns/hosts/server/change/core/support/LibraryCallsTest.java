/*
 * Each test calls a helper with the Robolectric application or with literal inputs and checks what
 * comes back. None of them opens an activity.
 */
package dns.hosts.server.change.core.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import dns.hosts.localvpn.util.Util;
import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.core.logging.ReleaseLogTree;
import dns.hosts.server.change.ui.frag.DefaultHostList;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The library calls that stand alone: Util, IpAddressParser, DisplayUtils, VipList and DefaultHostList,
 * ReleaseLogTree.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void utilReadsDnsServersAndAppFacts() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's network gives no resolvers, so both slots take their fallbacks.
        assertEquals(Arrays.asList("8.8.8.8", "8.8.4.4"), Util.INSTANCE.getDnsServers(app));
        // An unknown package is reported as not a system app instead of throwing. The app's own
        // package passes the internet-permission check.
        assertFalse(Util.INSTANCE.isSystemApp("no.such.package", app));
        assertTrue(Util.INSTANCE.hasInternetPermission(app.getPackageName(), app));
    }

    @Test
    public void ipAddressParserAcceptsOnlyWholeAddresses() {
        // The accepted forms include IPv6 with "::" at the start, in the middle or at the end, a
        // full eight-group address, and an IPv4 tail after "::ffff:".
        for (String valid : Arrays.asList("0.0.0.0", "192.0.2.255", "::", "::1", "1::", "fe80::1:2",
                "1:2:3:4:5:6:7:8", "::ffff:192.0.2.1", "1:2:3:4:5:6::8")) {
            assertTrue(valid, IpAddressParser.INSTANCE.isValidIp(valid));
        }
        // The rejected forms are an empty string, a name, three or five octets, a trailing dot, a
        // leading zero, an octet over 255, two "::", seven or nine groups without "::", a lone
        // leading colon, IPv4 before "::", a five-digit group and a non-hex digit.
        for (String invalid : Arrays.asList("", "host.example", "1.2.3", "1.2.3.4.5", "1.2.3.4.", "01.2.3.4",
                "256.1.1.1", "1::2::3", "1:2:3:4:5:6:7:8:9", "1:2:3:4:5:6:7", ":1:2:3:4:5:6:7",
                "1.2.3.4::", "12345::", "::g")) {
            assertFalse(invalid, IpAddressParser.INSTANCE.isValidIp(invalid));
        }
    }

    @Test
    public void displayUtilsScaleByDensity() {
        Application app = RuntimeEnvironment.getApplication();
        // The scale is densityDpi divided by the 160 baseline. At 240 dpi it is 1.5, so 16 dp is
        // 24.0 px and 2.5 dp is 3.75, which rounds to 4.
        float scale = app.getResources().getDisplayMetrics().densityDpi / 160f;
        assertEquals(16 * scale, DisplayUtils.Companion.dpToPx(16, app), 0.001f);
        assertEquals(Math.round(2.5f * scale), DisplayUtils.Companion.dpToPxRounded(2.5f, app));
        assertTrue(DisplayUtils.Companion.getScreenSize(app).x > 0);
    }

    @Test
    public void listsStartWithTheVipEntryAndIgnoreOtherTypes() {
        List<String> whitelist = new HostsManager().getWhitelist();
        // The raw view lets the test pass an Integer to contains, indexOf and remove. The list has
        // to report these as absent rather than throw.
        List<Object> raw = (List) whitelist;
        assertEquals(1, whitelist.size());
        assertTrue(whitelist.contains("dns.hosts.server.change.vip"));
        assertFalse(raw.contains(1));
        assertEquals(-1, raw.indexOf(1));
        assertFalse(raw.remove((Object) 0));
        assertEquals(0, whitelist.indexOf("dns.hosts.server.change.vip"));
        // DefaultHostList compares equal to a plain one-element list, so it follows List equality.
        assertEquals(Arrays.asList("dns.hosts.server.change.vip"), new DefaultHostList());
    }

    @Test
    public void releaseLogTreePassesOnlyErrorsAndAsserts() {
        // The log is cleared first so that the count covers only the two calls below.
        ShadowLog.reset();
        ReleaseLogTree tree = new ReleaseLogTree();
        // The warning is dropped and the error is kept, so exactly one entry reaches the log.
        tree.w("a warning");
        tree.e("an error");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("an error", logs.get(0).msg);
    }
}
