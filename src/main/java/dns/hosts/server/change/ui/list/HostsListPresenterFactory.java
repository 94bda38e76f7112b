/*
 * Builds HostsListPresenter objects for Dagger. Each get() takes a Bus and a HostsManager from
 * their providers and passes them to the constructor. It then runs the members injector on the new
 * object, so constructor injection always comes before field injection.
 */
package dns.hosts.server.change.ui.list;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Factory;

import dns.hosts.server.change.core.HostsManager;

import javax.inject.Provider;

public final class HostsListPresenterFactory implements Factory<HostsListPresenter> {
  private final MembersInjector<HostsListPresenter> membersInjector;
  private final Provider<Bus> busProvider;
  private final Provider<HostsManager> hostsManagerProvider;

  public HostsListPresenterFactory(MembersInjector<HostsListPresenter> membersInjector, Provider<Bus> busProvider, Provider<HostsManager> hostsManagerProvider) {
    this.membersInjector = membersInjector;
    this.busProvider = busProvider;
    this.hostsManagerProvider = hostsManagerProvider;
  }

  public static Factory<HostsListPresenter> create(MembersInjector<HostsListPresenter> membersInjector, Provider<Bus> busProvider, Provider<HostsManager> hostsManagerProvider) {
    return new HostsListPresenterFactory(membersInjector, busProvider, hostsManagerProvider);
  }

  /**
   * Builds a new presenter on every get().
   */
  @Override
  public HostsListPresenter get() {
    HostsListPresenter presenter = new HostsListPresenter(busProvider.get(), hostsManagerProvider.get());
    // Members injection needs an already built object, so it runs here, after the constructor has
    // both of its dependencies; any injected fields are unset until this line.
    membersInjector.injectMembers(presenter);
    return presenter;
  }
}
