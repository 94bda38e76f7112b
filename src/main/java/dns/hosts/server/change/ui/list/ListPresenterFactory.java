/*
 * Dagger factory for ListPresenter: get() asks its provider for a HostsListPresenter, wraps it in
 * a new ListPresenter, then runs the members injector on it.
 */
package dns.hosts.server.change.ui.list;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ListPresenterFactory implements Factory<ListPresenter> {
  private final MembersInjector<ListPresenter> membersInjector;
  private final Provider<HostsListPresenter> hostsListPresenterProvider;

  public ListPresenterFactory(MembersInjector<ListPresenter> membersInjector, Provider<HostsListPresenter> hostsListPresenterProvider) {
    this.membersInjector = membersInjector;
    this.hostsListPresenterProvider = hostsListPresenterProvider;
  }

  public static Factory<ListPresenter> create(MembersInjector<ListPresenter> membersInjector, Provider<HostsListPresenter> hostsListPresenterProvider) {
    return new ListPresenterFactory(membersInjector, hostsListPresenterProvider);
  }

  /**
   * Builds a new presenter on every get().
   */
  @Override
  public ListPresenter get() {
    // Whether ListPresenters built here share one HostsListPresenter is decided by
    // hostsListPresenterProvider, not by this factory.
    ListPresenter presenter = new ListPresenter(hostsListPresenterProvider.get());
    membersInjector.injectMembers(presenter);
    return presenter;
  }
}
