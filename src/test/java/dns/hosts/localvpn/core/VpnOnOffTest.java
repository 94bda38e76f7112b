/*
 * Drives HomeAcitity under Robolectric and does Android's part for the services it starts. Start
 * intents queued on the shadow application are taken off and delivered by hand to
 * ServiceController instances. A bind to ServerService is answered with the binder of a controller
 * built in the test. vpnSystem registers proxy system services so VpnService.Builder can establish
 * a tunnel, and records each VpnConfig. Prefs mode bits and a hosts file in filesDir set up each
 * case, and the VPN state is read back through AddressUtil.
 */
package dns.hosts.localvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.net.IVpnManager;
import android.os.ParcelFileDescriptor;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.android.internal.net.VpnConfig;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.DnsConfig;
import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.core.ServerService;
import dns.hosts.server.change.core.support.Prefs;
import dns.hosts.server.change.ui.HomeAcitity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home page's go button with VPN consent held: the VPN starts with the chosen servers and the
 * app list, binds ServerService and relays its hosts answers, and the second press stops both.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnOnOffTest {

    /** Gives the system services that VpnService.Builder needs; returns the tunnels it establishes. */
    private static List<VpnConfig> vpnSystem() {
        // The host has no "package" system service, which VpnService.Builder asks about each app,
        // and no VPN service to hand out a tunnel descriptor.
        ShadowServiceManager.addBinderService("package", IPackageManager.class,
                ReflectionHelpers.createNullProxy(IPackageManager.class));
        // Each config passed to establishVpn is added here, so a case can count tunnels and read
        // their DNS servers.
        List<VpnConfig> tunnels = new ArrayList<>();
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class,
                ReflectionHelpers.createDelegatingProxy(IVpnManager.class, new Object() {
                    public ParcelFileDescriptor establishVpn(VpnConfig config) throws Exception {
                        tunnels.add(config);
                        // Only the read end of a new pipe is returned, which gives the builder a
                        // real descriptor to hold as the tunnel.
                        return ParcelFileDescriptor.createPipe()[0];
                    }
                }));
        // The VPN state is static, so it is set back to stopped before each case that builds a
        // tunnel.
        NewTrendVpnService.setState(NewTrendVpnService.getStateStopped());
        return tunnels;
    }

    @Test
    public void goButtonStartsRelayingVpnAndStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null prepare result means consent is already held, so the go button starts the VPN
        // without asking.
        ShadowVpnService.setPrepareResult(null);
        List<VpnConfig> tunnels = vpnSystem();
        // Mode 3 has the DNS bit 1 and the hosts bit 2 both set, the same values the switch test
        // below produces.
        Prefs.Companion.setDhMode(app, 3);
        DnsConfig custom = new DnsConfig();
        custom.setDns1("192.0.2.53");
        custom.setDns2("198.51.100.53");
        Prefs.Companion.saveDnsConfig(app, custom);
        FileUtils.writeStringToFile(new File(app.getFilesDir(), HostsManager.getHostsFileName()),
                "203.0.113.9 relay.hosts.test\n#203.0.113.8 disabled.hosts.test\n", "UTF-8");

        HomeAcitity home = Robolectric.buildActivity(HomeAcitity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.go_filter).performClick();
        ShadowLooper.idleMainLooper();

        // The click only queues a start of the VPN service, so its intent is read here and its
        // extras checked before any service runs.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NewTrendVpnService.class.getName(), start.getComponent().getClassName());
        assertEquals(Arrays.asList("192.0.2.53", "198.51.100.53"),
                start.getStringArrayListExtra(NewTrendVpnService.getDnsExtra()));
        assertEquals(Arrays.asList("dns.hosts.server.change.vip"),
                start.getStringArrayListExtra(NewTrendVpnService.getPackageDataExtra()));

        ServiceController<ServerService> server = Robolectric.buildService(ServerService.class).create();
        // From here on, a bind to ServerService connects to this controller's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServerService.class), server.get().onBind(null));
        // The VPN is built from the captured intent, so it sees the same extras the home page
        // sent.
        ServiceController<NewTrendVpnService> vpn =
                Robolectric.buildService(NewTrendVpnService.class, start).create().startCommand(0, 1);
        // The VPN's own start requests, such as the one to ServerService, are delivered here as
        // later starts with startId 2.
        deliverStartedServices(app, server, vpn);
        assertEquals(NewTrendVpnService.getStateRunning(), AddressUtil.getState());
        assertEquals(Arrays.asList("192.0.2.53", "198.51.100.53"), tunnels.get(0).dnsServers);
        // The hosts answer arrives from ServerService over the binder: the mapped address for a
        // listed name, and null for a commented-out or absent one.
        assertEquals("203.0.113.9", isDomainBlocked(vpn.get(), "relay.hosts.test"));
        assertNull(isDomainBlocked(vpn.get(), "disabled.hosts.test"));
        assertNull(isDomainBlocked(vpn.get(), "absent.hosts.test"));
        // Clearing the hosts bit (3 becomes 1) takes effect on the next query with no restart in
        // between.
        Prefs.Companion.setDhMode(app, 1);
        assertNull("hosts mode off", isDomainBlocked(vpn.get(), "relay.hosts.test"));

        // The second press queues the stop requests that are delivered just below.
        home.findViewById(R.id.go_filter).performClick();
        ShadowLooper.idleMainLooper();
        deliverStartedServices(app, server, vpn);
        assertTrue("ServerService told to stop", shadowOf(server.get()).isStoppedBySelf());
        assertTrue("VPN sent the stop action", shadowOf(vpn.get()).isStoppedBySelf());
        // As Android would, a service that stopped itself is destroyed once unbound.
        vpn.destroy();
        server.destroy();
        assertEquals(NewTrendVpnService.getStateStopped(), AddressUtil.getState());
        // The home page's toggle shows the stopped state once both services are gone.
        assertFalse(((ToggleButton) home.findViewById(R.id.go)).isChecked());
    }

    @Test
    public void switchesStoreTheirModeBitsAndTheHostsSwitchNeedsHostsData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both mode bits start clear.
        Prefs.Companion.setDhMode(app, 0);
        HomeAcitity home = Robolectric.buildActivity(HomeAcitity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Switch hostSwitch = home.findViewById(R.id.hostSwitch);
        // The DNS switch sets bit 1 alone: 0 becomes 1.
        home.findViewById(R.id.dnsSwitch).performClick();
        assertEquals(1, Prefs.Companion.getDhMode(app));

        hostSwitch.performClick();
        // With no hosts file yet, the switch does not stay on and bit 2 stays clear.
        assertFalse(hostSwitch.isChecked());
        assertEquals("no hosts data, no hosts bit", 1, Prefs.Companion.getDhMode(app));

        FileUtils.writeStringToFile(new File(app.getFilesDir(), HostsManager.getHostsFileName()),
                "203.0.113.9 relay.hosts.test\n", "UTF-8");
        // Once a hosts file exists, the same click sets bit 2: 1 becomes 3.
        hostSwitch.performClick();
        assertEquals(3, Prefs.Companion.getDhMode(app));
    }

    @Test
    public void refusedConsentStartsNothingAndGivenConsentStartsTheVpn() {
        Application app = RuntimeEnvironment.getApplication();
        // A non-null prepare result means consent must be asked; its action is matched below to
        // find the consent activity that was started.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        NewTrendVpnService.setState(NewTrendVpnService.getStateStopped());
        Prefs.Companion.setDhMode(app, 1);
        HomeAcitity home = Robolectric.buildActivity(HomeAcitity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.go_filter).performClick();
        Intent consent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("consent", consent.getAction());

        // A refused consent starts no service and leaves the toggle unchecked.
        shadowOf(home).receiveResult(consent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(((ToggleButton) home.findViewById(R.id.go)).isChecked());

        home.findViewById(R.id.go_filter).performClick();
        // On the second press, consent is granted at once and the VPN service start follows.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(NewTrendVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void vpnWithoutFilterServiceStillBuildsTheTunnelAndStops() {
        List<VpnConfig> tunnels = vpnSystem();
        // As Android does, unbinding a connection that was never bound throws.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // Started directly with only the start action: no home page, no DNS list and no bound
        // ServerService.
        Intent start = new Intent().putExtra(NewTrendVpnService.getActionExtra(), NewTrendVpnService.getActionStart());
        ServiceController<NewTrendVpnService> vpn =
                Robolectric.buildService(NewTrendVpnService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, tunnels.size());
        assertEquals(NewTrendVpnService.getStateRunning(), AddressUtil.getState());

        // Destroy must finish with the throwing unbind set above and no ServerService ever bound,
        // and it must still set the state back to stopped.
        vpn.destroy();
        assertEquals(NewTrendVpnService.getStateStopped(), AddressUtil.getState());
    }

    private static void deliverStartedServices(Application app, ServiceController<ServerService> server,
            ServiceController<NewTrendVpnService> vpn) {
        // Takes every queued start intent. Those aimed at ServerService go to its controller and
        // the rest go to the VPN, and a start that queues another is handled by the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            boolean toServer = intent.getComponent().getClassName().equals(ServerService.class.getName());
            (toServer ? server : vpn).withIntent(intent).startCommand(0, 2);
        }
        ShadowLooper.idleMainLooper();
    }

    private static String isDomainBlocked(NewTrendVpnService vpn, String name) throws Exception {
        // isDomainBlocked is private, so it is called by reflection with 0 as its int argument.
        Method method = NewTrendVpnService.class.getDeclaredMethod("isDomainBlocked", String.class, int.class);
        method.setAccessible(true);
        return (String) method.invoke(vpn, name, 0);
    }
}
