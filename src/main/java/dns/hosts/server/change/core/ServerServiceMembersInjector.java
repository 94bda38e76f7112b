package dns.hosts.server.change.core;

import android.app.Service;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the hostsManager and injector fields of a ServerService after running the base Service
 * injector.
 */
public final class ServerServiceMembersInjector implements MembersInjector {
  private static final boolean assertionsOff;
  private final MembersInjector<Service> baseInjector;
  private final Provider<HostsManager> hostsProvider;
  private final Provider<Bus> injectorProvider;

  static {
    // Fixed true, so the constructor null checks never run and null arguments are stored as given.
    assertionsOff=true;
  }

  public ServerServiceMembersInjector(MembersInjector<Service> paramsMembersInjector, Provider<HostsManager> paramProvider, Provider<Bus> paramProvider2) {
    if (!assertionsOff)
      if (paramsMembersInjector == null)
        throw new AssertionError();
    this.baseInjector = paramsMembersInjector;
    if (!assertionsOff)
      if (paramProvider == null)
        throw new AssertionError();
    this.hostsProvider = paramProvider;
    if (!assertionsOff)
      if (paramProvider2 == null)
        throw new AssertionError();
    this.injectorProvider = paramProvider2;
  }

  public static MembersInjector<ServerService> create(MembersInjector<Service> paramsMembersInjector, Provider<HostsManager> paramProvider, Provider<Bus> paramProvider2)
  {
    return new ServerServiceMembersInjector(paramsMembersInjector, paramProvider, paramProvider2);
  }

  /**
   * Base members are injected first. Each call asks both providers again rather than reusing
   * earlier values.
   */
  public void inject(ServerService paramServerService)
  {
    if (paramServerService == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    this.baseInjector.injectMembers(paramServerService);
    paramServerService.hostsManager = ((HostsManager)this.hostsProvider.get());
    paramServerService.injector = ((Bus)this.injectorProvider.get());
  }

  @Override
  public void injectMembers(Object paramObject) {
    // A non-ServerService argument throws ClassCastException.
    inject((ServerService) paramObject);
  }
}
