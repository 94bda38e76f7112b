package dns.hosts.server.change.ui;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BaseFragment fields: first the Fragment members, then cache from the provider.
 */
public final class BaseFragmentMembersInjector implements MembersInjector<BaseFragment> {
    /**
     * While this flag is true, the constructor null checks never throw.
     */
    private static final boolean $assertionsOff = true;
    private final MembersInjector<Fragment> baseInjector;
    private final Provider<com.squareup.otto.Bus> presenterProvider;

    public BaseFragmentMembersInjector(MembersInjector<Fragment> baseInjector, Provider<com.squareup.otto.Bus> presenterProvider) {
        if (!$assertionsOff && baseInjector == null) {
            throw new AssertionError();
        }
        this.baseInjector = baseInjector;
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    /**
     * Parent members are injected before cache. A null fragment throws NullPointerException
     * instead.
     */
    public void injectFragment(BaseFragment baseFragment) {
        if (baseFragment != null) {
            this.baseInjector.injectMembers(baseFragment);
            // The provider is asked once for each fragment injected.
            baseFragment.cache = (presenterProvider.get());
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    @Override
    public void injectMembers(BaseFragment baseFragment) {
        injectFragment(baseFragment);
    }

    public static MembersInjector<BaseFragment> create(MembersInjector<Fragment> baseInjector, Provider<com.squareup.otto.Bus> presenterProvider) {
        return new BaseFragmentMembersInjector(baseInjector, presenterProvider);
    }
}
