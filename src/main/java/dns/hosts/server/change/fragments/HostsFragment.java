package dns.hosts.server.change.fragments;

import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.ui.BaseFragment;

/**
 * Holds only the members its injector sets; no screen shows it.
 */
public class HostsFragment extends BaseFragment {
    public HostsManager hostsManager;
}
