/*
 * Forwards each call with its arguments unchanged to the one HostsListPresenter given at
 * construction and returns that presenter's result as it is, keeping no state of its own.
 */
package dns.hosts.server.change.ui.list;

import android.content.Context;

import dns.hosts.server.change.core.Host;

import java.util.List;

/**
 * What the list screen holds; each call goes to the HostsListPresenter it was built from.
 */
public final class ListPresenter {
    private final HostsListPresenter hostsListPresenter;

    public ListPresenter(HostsListPresenter hostsListPresenter) {
        this.hostsListPresenter = hostsListPresenter;
    }

    /**
     * The list fragment passes true once when its view is created, to read the hosts again, and
     * false each time it only refilters.
     */
    public List<Host> getHosts(Context context, boolean reload) {
        return hostsListPresenter.getHosts(context, reload);
    }

    public List<Host> searchHosts(CharSequence query) {
        return hostsListPresenter.searchHosts(query);
    }

    public void saveHost(Context context, Host oldHost, Host newHost) {
        hostsListPresenter.saveHost(context, oldHost, newHost);
    }

    public boolean loadHostsFile(Context context, String path) {
        return hostsListPresenter.loadHostsFile(context, path);
    }
}
