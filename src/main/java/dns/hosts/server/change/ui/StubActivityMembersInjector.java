/*
 * Dagger members injector for StubActivity. It runs the AppCompatActivity injector first and then
 * sets mHostsManager from its provider; injectMembers and injectStub do the same work.
 */
package dns.hosts.server.change.ui;

import android.support.v7.app.AppCompatActivity;

import dagger.MembersInjector;

import dns.hosts.server.change.core.HostsManager;

import javax.inject.Provider;

public final class StubActivityMembersInjector implements MembersInjector<StubActivity> {
    /**
     * Always true, so the constructor never rejects null arguments.
     */
    private static final boolean $assertionsOff = true;
    private final MembersInjector<AppCompatActivity> baseInjector;
    private final Provider<HostsManager> hostsManagerProvider;

    public StubActivityMembersInjector(MembersInjector<AppCompatActivity> baseInjector, Provider<HostsManager> hostsManagerProvider) {
        if (!$assertionsOff && baseInjector == null) {
            throw new AssertionError();
        }
        this.baseInjector = baseInjector;
        if (!$assertionsOff && hostsManagerProvider == null) {
            throw new AssertionError();
        }
        this.hostsManagerProvider = hostsManagerProvider;
    }

    /**
     * Parent members go in before mHostsManager. A null activity throws NullPointerException
     * instead.
     */
    public void injectStub(StubActivity stubActivity) {
        if (stubActivity != null) {
            this.baseInjector.injectMembers(stubActivity);
            stubActivity.mHostsManager = (hostsManagerProvider.get());
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    @Override
    public void injectMembers(StubActivity stubActivity) {
        injectStub(stubActivity);
    }

    /**
     * Static factory wrapping the constructor with the same two arguments.
     */
    public static MembersInjector<StubActivity> create(MembersInjector<AppCompatActivity> baseInjector, Provider<HostsManager> hostsManagerProvider) {
        return new StubActivityMembersInjector(baseInjector, hostsManagerProvider);
    }
}
