/*
 * Each case puts string-list extras on a start intent. bind then creates and starts CheckService
 * with that intent and wraps its onBind result as ITrendVpnService. Names are checked through
 * queryText and addresses through queryTextRange, with the first argument and port held fixed.
 * Later start commands sent through the same ServiceController show how stopping and new lists
 * affect the binder obtained earlier.
 */
package dns.hosts.localvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.RemoteException;

import dns.hosts.localvpn.ITrendVpnService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * CheckService's rules through its binder: queryText gives null for an allowed name and the block
 * address otherwise; queryTextRange echoes an allowed address and gives "BLOCK" otherwise.
 * Its verdict cache is static, so every case uses names and addresses of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {

    /**
     * The address queryText returns for a blocked name.
     */
    private static final String BLOCKED = "127.0.0.1";

    @Test
    public void withoutRulesEverythingPasses() throws RemoteException {
        ITrendVpnService rules = bind(Robolectric.buildService(CheckService.class, new Intent()));

        assertNull(rules.queryText(0, "www.norules.test"));
        // An allowed address comes back unchanged rather than as null, unlike an allowed name in
        // queryText.
        assertEquals("192.0.2.1", rules.queryTextRange(0, "192.0.2.1", 443, null));
    }

    @Test
    public void blockListBlocksListedNamesAndRangesAndSurvivesStop() throws RemoteException {
        Intent intent = new Intent()
                .putStringArrayListExtra("EXTRA_BLACKDOMAIN", list("ads.cdn.block.test", "intranet", "late.block.test"))
                .putStringArrayListExtra("EXTRA_BLACKLIP",
                        list("192.0.2.66", "127.255.255.0/128.0.0.255", "2001:db8::1/2001:db8::ff"));
        ServiceController<CheckService> controller = Robolectric.buildService(CheckService.class, intent);
        ITrendVpnService rules = bind(controller);

        assertEquals(BLOCKED, rules.queryText(0, "ads.cdn.block.test"));
        assertNull("same parent key, not listed", rules.queryText(0, "cdn.block.test"));
        assertEquals(BLOCKED, rules.queryText(0, "intranet"));
        assertNull(rules.queryText(0, "www.open.test"));
        assertEquals("BLOCK", rules.queryTextRange(0, "192.0.2.66", 80, null));
        assertEquals("BLOCK", rules.queryTextRange(0, "128.0.0.1", 80, null));
        assertEquals("range start", "BLOCK", rules.queryTextRange(0, "127.255.255.0", 80, null));
        assertEquals("range end", "BLOCK", rules.queryTextRange(0, "128.0.0.255", 80, null));
        // One address below the range start and one above its end both pass, which together with
        // the two checks above shows that both bounds are inclusive.
        assertEquals("127.255.254.255", rules.queryTextRange(0, "127.255.254.255", 80, null));
        assertEquals("128.0.1.0", rules.queryTextRange(0, "128.0.1.0", 80, null));
        // IPv6 ranges follow the same rule: ::80 lies between ::1 and ::ff and is blocked, while
        // ::100 lies above ::ff and passes.
        assertEquals("BLOCK", rules.queryTextRange(0, "2001:db8::80", 80, null));
        assertEquals("2001:db8::100", rules.queryTextRange(0, "2001:db8::100", 80, null));

        // The stop extra sent as a second start command makes the service stop itself, yet the
        // binder taken earlier keeps answering.
        controller.withIntent(new Intent().putExtra("EXTRA_STOP", true)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals("rules kept", BLOCKED, rules.queryText(0, "late.block.test"));

        // This start carries only a domain list, and it replaces the whole rule set: the earlier
        // IP list stops applying too, as the next address check shows.
        controller.withIntent(new Intent().putStringArrayListExtra("EXTRA_BLACKDOMAIN", list("late.block.test")))
                .startCommand(0, 3);
        assertNull("new rules replace earlier verdicts", rules.queryText(0, "ads.cdn.block.test"));
        assertEquals("192.0.2.66", rules.queryTextRange(0, "192.0.2.66", 80, null));
    }

    @Test
    public void allowListSwitchesToAllowListMode() throws RemoteException {
        Intent intent = new Intent()
                .putStringArrayListExtra("EXTRA_WHITEDOMAIN", list("app.allow.test"))
                .putStringArrayListExtra("EXTRA_BLACKDOMAIN", list("app.allow.test"))
                .putStringArrayListExtra("EXTRA_WHITEIP", list("198.51.100.0/198.51.100.255"))
                .putStringArrayListExtra("EXTRA_BLACKLIP", list("198.51.100.7"));
        ITrendVpnService rules = bind(Robolectric.buildService(CheckService.class, intent));

        // The name is on both the allow list and the block list, and the allow list wins.
        assertNull(rules.queryText(0, "app.allow.test"));
        // In allow-list mode every unlisted name is blocked, even one that shares a parent with an
        // allowed name.
        assertEquals(BLOCKED, rules.queryText(0, "web.allow.test"));
        assertEquals(BLOCKED, rules.queryText(0, "www.unlisted.test"));
        assertEquals("198.51.100.7", rules.queryTextRange(0, "198.51.100.7", 443, null));
        // Outside the allowed range an address is blocked even though no block list names it.
        assertEquals("BLOCK", rules.queryTextRange(0, "203.0.113.70", 443, null));
    }

    private static ITrendVpnService bind(ServiceController<CheckService> controller) {
        // The start command delivers the intent's lists before the binder is taken; startId 1
        // marks it as the first start.
        controller.create().startCommand(0, 1);
        return ITrendVpnService.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
