/*
 * Dagger members injector for ServerService, built through create or the constructor from a base
 * injector and two providers. Each inject call asks both providers again, so the objects placed in
 * the service are whatever those providers return at that moment.
 */
package dns.hosts.server.change.core;

import android.app.Service;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the hostsManager and bus fields of a ServerService after running the base Service
 * injector.
 */
public final class ServerServiceMembersInjector implements MembersInjector<ServerService> {
  /**
   * Set true in the static block, so the constructor's null checks are skipped and a null argument
   * is stored as is, failing only when inject calls it.
   */
  private static final boolean assertionsOff;
  private final MembersInjector<Service> baseInjector;
  private final Provider<HostsManager> hostsManagerProvider;
  private final Provider<Bus> busProvider;

  static {
    assertionsOff=true;
  }

  public ServerServiceMembersInjector(MembersInjector<Service> baseInjector, Provider<HostsManager> hostsManagerProvider, Provider<Bus> busProvider) {
    if (!assertionsOff)
      if (baseInjector == null)
        throw new AssertionError();
    this.baseInjector = baseInjector;
    if (!assertionsOff)
      if (hostsManagerProvider == null)
        throw new AssertionError();
    this.hostsManagerProvider = hostsManagerProvider;
    if (!assertionsOff)
      if (busProvider == null)
        throw new AssertionError();
    this.busProvider = busProvider;
  }

  public static MembersInjector<ServerService> create(MembersInjector<Service> baseInjector, Provider<HostsManager> hostsManagerProvider, Provider<Bus> busProvider)
  {
    return new ServerServiceMembersInjector(baseInjector, hostsManagerProvider, busProvider);
  }

  /**
   * Rejects a null service with a NullPointerException before any field is touched.
   */
  public void inject(ServerService serverService)
  {
    if (serverService == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    this.baseInjector.injectMembers(serverService);
    serverService.hostsManager = this.hostsManagerProvider.get();
    serverService.bus = this.busProvider.get();
  }

  @Override
  public void injectMembers(ServerService serverService) {
    inject(serverService);
  }
}
