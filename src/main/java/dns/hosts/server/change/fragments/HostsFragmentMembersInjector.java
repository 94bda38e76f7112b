/*
 * create builds the injector from three sources. Each injectMembers call goes through
 * injectFragment: after a null check, it runs the BaseFragment injector on the fragment, then sets
 * its bus and hostsManager fields from one get call on each provider.
 */
package dns.hosts.server.change.fragments;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.ui.BaseFragment;

import javax.inject.Provider;

/**
 * Fills HostsFragment fields: first the BaseFragment members, then bus and hostsManager from
 * the providers.
 */
public final class HostsFragmentMembersInjector implements MembersInjector<HostsFragment> {
    private final MembersInjector<BaseFragment> baseInjector;
    private final Provider<Bus> busProvider;
    private final Provider<HostsManager> hostsManagerProvider;

    public HostsFragmentMembersInjector(MembersInjector<BaseFragment> baseInjector, Provider<Bus> busProvider, Provider<HostsManager> hostsManagerProvider) {
        this.baseInjector = baseInjector;
        this.busProvider = busProvider;
        this.hostsManagerProvider = hostsManagerProvider;
    }

    public void injectFragment(HostsFragment fragment) {
        // A null fragment ends in the NullPointerException below.
        if (fragment != null) {
            // BaseFragment members are injected before the fields of this subclass.
            this.baseInjector.injectMembers(fragment);
            fragment.bus = busProvider.get();
            // Each call takes a fresh get from the provider, whatever instance that yields.
            fragment.hostsManager = (hostsManagerProvider.get());
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    @Override
    public void injectMembers(HostsFragment fragment) {
        injectFragment(fragment);
    }

    /**
     * This static factory is the same as calling the constructor.
     */
    public static MembersInjector<HostsFragment> create(MembersInjector<BaseFragment> baseInjector, Provider<Bus> busProvider, Provider<HostsManager> hostsManagerProvider) {
        return new HostsFragmentMembersInjector(baseInjector, busProvider, hostsManagerProvider);
    }
}
