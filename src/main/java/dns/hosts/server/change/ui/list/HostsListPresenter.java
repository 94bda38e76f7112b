package dns.hosts.server.change.ui.list;

import android.content.Context;

import com.squareup.otto.Bus;

import dns.hosts.server.change.core.Host;
import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.event.SyncHostEvent;

import java.util.List;

/**
 * Reads and changes the hosts list through HostsManager; every change is written to the hosts
 * file and announced with SyncHostEvent on the Bus.
 */
public final class HostsListPresenter {
    private final Bus bus;
    private final HostsManager hostsManager;

    public HostsListPresenter(Bus bus, HostsManager hostsManager) {
        this.bus = bus;
        this.hostsManager = hostsManager;
    }

    /**
     * With reload, the list is read again from the hosts file; otherwise the cached list is kept.
     */
    public List<Host> getHosts(Context context, boolean reload) {
        return hostsManager.getHosts(reload, context);
    }

    public List<Host> searchHosts(CharSequence query) {
        return hostsManager.searchHosts(query);
    }

    /**
     * Replaces oldHost with newHost, or adds newHost when oldHost is null or no longer listed.
     */
    public void saveHost(Context context, Host oldHost, Host newHost) {
        List<Host> hosts = hostsManager.getHosts(false, context);
        int index = hosts.indexOf(oldHost);
        if (index >= 0) {
            hosts.set(index, newHost);
        } else {
            hosts.add(newHost);
        }
        writeHosts(context);
    }

    /**
     * Returns false, keeping the current list, when the file is missing or holds no entry.
     */
    public boolean loadHostsFile(Context context, String path) {
        try {
            hostsManager.loadHostsFromFile(path, context);
        } catch (Exception e) {
            return false;
        }
        writeHosts(context);
        return true;
    }

    private void writeHosts(Context context) {
        hostsManager.createHostsFile(context, null);
        bus.post(new SyncHostEvent());
    }
}
