/*
 * Screen with no layout that gets a HostsManager injected from the application component,
 * refreshes its DNS servers, and starts the local VPN with the whitelist and DNS servers. It
 * starts the VPN only when VpnService.prepare returns null, which means consent was already given.
 * Otherwise it just logs. It finishes in every case.
 */
package dns.hosts.server.change.ui;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import dns.hosts.localvpn.core.AddressUtil;
import dns.hosts.server.change.HostsEditorApplication;
import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.core.ServerService;
import dns.hosts.server.change.core.di.HostsInjector;

import java.util.ArrayList;

public final class StubActivity extends AppCompatActivity {

    public HostsManager mHostsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HostsEditorApplication.Companion companion = HostsEditorApplication.Companion;
        Context applicationContext = getApplicationContext();
        HostsInjector hostsInjector = companion.getInstance(applicationContext).getAppComponent();
        // Must run before the try block, because mHostsManager is null until injection assigns it.
        hostsInjector.inject(this);
        try {
            mHostsManager.updateDnsServers(this);
            // A non-null intent means the user has not yet approved the VPN; it is not launched
            // here, so the VPN stays off.
            Intent intent = VpnService.prepare(StubActivity.this);
            if (intent == null) {
                ArrayList<String> allowedHosts = mHostsManager.getWhitelist();
                ArrayList<String> dnsServers = mHostsManager.getDnsServers();
                // The service and activity are passed by class name for the VPN helper to use.
                AddressUtil.startVpn(StubActivity.this, allowedHosts, dnsServers, false, ServerService.class.getName(), HomeAcitity.class.getName());
            } else {
                Log.e("BOOT RECEVIER", "no authrozation");
            }
        } catch (Exception e) {
            // A failure leaves the VPN off; it is logged and the screen still closes.
            Log.e("BOOT RECEVIER", "vpn start fail", e);
        }
        finish();
    }
}
