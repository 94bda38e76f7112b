/*
 * Dagger members injector for ListHostsFragment; injectMembers only forwards to injectFragment. A
 * null fragment raises NullPointerException before either injector runs. The presenter is asked
 * from its provider on each call, so whether fragments share one depends on that provider.
 */
package dns.hosts.server.change.ui.list;

import dagger.MembersInjector;

import dns.hosts.server.change.ui.BaseFragment;

import javax.inject.Provider;

/**
 * Fills ListHostsFragment fields: first the BaseFragment members, then presenter from the
 * provider.
 */
public final class ListHostsFragmentMembersInjector implements MembersInjector<ListHostsFragment> {
    private final MembersInjector<BaseFragment> baseInjector;
    private final Provider<ListPresenter> presenterProvider;

    public ListHostsFragmentMembersInjector(MembersInjector<BaseFragment> baseInjector, Provider<ListPresenter> presenterProvider) {
        this.baseInjector = baseInjector;
        this.presenterProvider = presenterProvider;
    }

    public void injectFragment(ListHostsFragment listHostsFragment) {
        if (listHostsFragment != null) {
            this.baseInjector.injectMembers(listHostsFragment);
            listHostsFragment.presenter = (presenterProvider.get());
            return;
        }
        // Reached only for a null argument; nothing has been injected at this point.
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    @Override
    public void injectMembers(ListHostsFragment listHostsFragment) {
        injectFragment(listHostsFragment);
    }

    public static MembersInjector<ListHostsFragment> create(MembersInjector<BaseFragment> baseInjector, Provider<ListPresenter> presenterProvider) {
        return new ListHostsFragmentMembersInjector(baseInjector, presenterProvider);
    }
}
