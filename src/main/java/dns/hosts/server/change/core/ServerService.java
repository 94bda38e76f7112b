/*
 * It is injected on creation and loads the hosts list, then reloads it whenever SyncHostEvent
 * arrives on the Bus. The binder answers lookups from that same cached list. A start intent with
 * the stop extra set ends the service.
 */
package dns.hosts.server.change.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dns.hosts.localvpn.ITrendVpnService;
import dns.hosts.server.change.HostsEditorApplication;
import dns.hosts.server.change.core.support.Prefs;
import dns.hosts.server.change.event.SyncHostEvent;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * The filter service that NewTrendVpnService starts and binds: it answers each name with the
 * address of its enabled hosts entry while hosts mode is on, and lets every address pass.
 */
public final class ServerService extends Service {
    private static final String extraKey = "EXTRA_STOP";

    public HostsManager hostsManager;
    public Bus bus;

    private final ITrendVpnService.Stub binder = new ITrendVpnService.Stub() {
        // For a stored mode of 3, 3 & 2 is 2 and the lookup runs; for 1 it is 0, and null is
        // returned, meaning hosts gives no answer.
        @Override
        public String queryText(int flag, String dns) {
            // Hosts mode is the value-2 bit of the stored mode.
            if ((Prefs.Companion.getDhMode(ServerService.this) & 2) == 0) {
                return null;
            }
            // This uses the cached list without reloading it from the file.
            List<Host> hosts = hostsManager.getHosts(false, ServerService.this);
            // The loop holds the list's lock because binder calls run on binder threads, apart
            // from the thread that reloads the list.
            synchronized (hosts) {
                for (Host host : hosts) {
                    if (host.isEnabled() && Intrinsics.areEqual(host.getHostName(), dns)) {
                        return host.getAddress();
                    }
                }
            }
            return null;
        }

        @Override
        public String queryTextRange(int uid, String host, int port, String requestPackage) {
            // The asked address is returned unchanged; the uid, port and package play no part.
            return host;
        }
    };

    public static String getExtraKey() {
        return extraKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to run first, because hostsManager and bus are null until then.
        HostsEditorApplication.Companion.getInstance(this).getAppComponent().inject(this);
        hostsManager.getHosts(true, this);
        bus.register(this);
    }

    @Subscribe
    public void onSyncHost(SyncHostEvent e) {
        hostsManager.getHosts(true, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is accepted and leaves the service running.
        if (intent != null && intent.getBooleanExtra(extraKey, false)) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregistering keeps further reload events from reaching a destroyed service.
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets this one binder object.
        return binder;
    }
}
