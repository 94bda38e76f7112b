/*
 * Dagger members injector for BaseActivity. It keeps the AppCompatActivity injector and an Otto
 * Bus provider, and injectMembers simply forwards to injectActivity, so both entry points behave
 * the same.
 */
package dns.hosts.server.change.ui;

import android.support.v7.app.AppCompatActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BaseActivity fields: first the AppCompatActivity members, then bus from the
 * provider.
 */
public final class BaseActivityMembersInjector implements MembersInjector<BaseActivity> {
    /**
     * Always true, so the constructor's null checks never run and a null argument is stored as is,
     * surfacing only when injection is attempted.
     */
    private static final boolean $assertionsOff = true;
    private final MembersInjector<AppCompatActivity> baseInjector;
    private final Provider<com.squareup.otto.Bus> busProvider;

    public BaseActivityMembersInjector(MembersInjector<AppCompatActivity> baseInjector, Provider<com.squareup.otto.Bus> busProvider) {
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
     * Parent members are injected before bus. A null activity throws
     * NullPointerException instead.
     */
    public void injectActivity(BaseActivity baseActivity) {
        if (baseActivity != null) {
            this.baseInjector.injectMembers(baseActivity);
            // The provider is asked once per injection, so each activity gets whatever Bus the
            // provider hands out at that moment.
            baseActivity.bus = busProvider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    @Override
    public void injectMembers(BaseActivity baseActivity) {
        injectActivity(baseActivity);
    }

    /**
     * Static factory that builds the injector from the same two arguments as the constructor.
     */
    public static MembersInjector<BaseActivity> create(MembersInjector<AppCompatActivity> baseInjector, Provider<com.squareup.otto.Bus> busProvider) {
        return new BaseActivityMembersInjector(baseInjector, busProvider);
    }
}
