/*
 * Dagger members injector for BaseFragment. It holds the support Fragment injector and an Otto Bus
 * provider, and injectMembers forwards to injectFragment, which assigns bus only after the parent
 * injector has run.
 */
package dns.hosts.server.change.ui;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BaseFragment fields: first the Fragment members, then bus from the provider.
 */
public final class BaseFragmentMembersInjector implements MembersInjector<BaseFragment> {
    /**
     * Always true, so neither null check in the constructor fires and null arguments are kept
     * until injection uses them.
     */
    private static final boolean $assertionsOff = true;
    private final MembersInjector<Fragment> baseInjector;
    private final Provider<com.squareup.otto.Bus> busProvider;

    public BaseFragmentMembersInjector(MembersInjector<Fragment> baseInjector, Provider<com.squareup.otto.Bus> busProvider) {
        if (!$assertionsOff && baseInjector == null) {
            throw new AssertionError();
        }
        this.baseInjector = baseInjector;
        if (!$assertionsOff && busProvider == null) {
            throw new AssertionError();
        }
        this.busProvider = busProvider;
    }

    /**
     * Parent members are injected before bus. A null fragment throws NullPointerException
     * instead.
     */
    public void injectFragment(BaseFragment baseFragment) {
        if (baseFragment != null) {
            this.baseInjector.injectMembers(baseFragment);
            // Provider.get() is called on every injection rather than once at construction.
            baseFragment.bus = busProvider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    @Override
    public void injectMembers(BaseFragment baseFragment) {
        injectFragment(baseFragment);
    }

    /**
     * Factory used in place of the constructor; it takes the same arguments.
     */
    public static MembersInjector<BaseFragment> create(MembersInjector<Fragment> baseInjector, Provider<com.squareup.otto.Bus> busProvider) {
        return new BaseFragmentMembersInjector(baseInjector, busProvider);
    }
}
