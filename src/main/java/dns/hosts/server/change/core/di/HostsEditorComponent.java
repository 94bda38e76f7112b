/*
 * Wires the app's object graph by hand. initialize builds one cached Bus and one cached
 * HostsManager and shares them among the members-injectors and presenter providers. Each inject
 * overload then forwards its target to the matching injector. Callers get the component through
 * builder().build(), which supplies a default HostsEditorModule when none was set, and see it only
 * as a HostsInjector. The cached providers belong to this component instance, so two separately
 * built components hold two different buses and managers.
 */
package dns.hosts.server.change.core.di;

import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.core.HostsProvider;
import dns.hosts.server.change.core.ServerService;
import dns.hosts.server.change.core.ServerServiceMembersInjector;
import dns.hosts.server.change.fragments.DnsFragment;
import dns.hosts.server.change.fragments.DnsFragmentMembersInjector;
import dns.hosts.server.change.fragments.ExportHostsFragment;
import dns.hosts.server.change.fragments.ExportHostsFragmentMembersInjector;
import dns.hosts.server.change.fragments.HostsFragment;
import dns.hosts.server.change.fragments.HostsFragmentMembersInjector;
import dns.hosts.server.change.fragments.ImportHostsFragment;
import dns.hosts.server.change.fragments.ImportHostsFragmentMembersInjector;
import dns.hosts.server.change.ui.BaseActivity;
import dns.hosts.server.change.ui.BaseFragment;
import dns.hosts.server.change.ui.StubActivity;
import dns.hosts.server.change.ui.addedit.AddEditHostFragment;
import dns.hosts.server.change.ui.list.HostsListPresenterFactory;
import dns.hosts.server.change.ui.list.ListHostsFragment;

public final class HostsEditorComponent implements HostsInjector {
  /**
   * DoubleCheck caches the first result: the first get() reaches the module through CacheProvider,
   * and every later get() returns that same Bus, so all injected classes share one bus.
   */
  private javax.inject.Provider<com.squareup.otto.Bus> busProvider;

  /**
   * Cached the same way, so every injected class receives the same HostsManager from
   * HostsProvider.
   */
  private javax.inject.Provider<HostsManager> hostsManagerProvider;

  private dagger.MembersInjector<BaseActivity> baseActivityInjector;

  private dagger.MembersInjector<BaseFragment> baseFragmentInjector;

  private dagger.MembersInjector<AddEditHostFragment> addEditHostFragmentInjector;

  private dagger.MembersInjector<ListHostsFragment> listHostsFragmentInjector;

  private dagger.MembersInjector<ServerService> serverServiceInjector;

  private dagger.MembersInjector<HostsFragment> hostsFragmentInjector;

  private dagger.MembersInjector<DnsFragment> dnsFragmentInjector;

  private dagger.MembersInjector<ExportHostsFragment> exportHostsFragmentInjector;

  private dagger.MembersInjector<ImportHostsFragment> importHostsFragmentInjector;

  /**
   * Not wrapped in DoubleCheck, so this component does not cache presenters; each is built from
   * the shared bus and manager providers.
   */
  private javax.inject.Provider<dns.hosts.server.change.ui.list.HostsListPresenter> hostsListPresenterProvider;

  /**
   * Built on hostsListPresenterProvider and consumed only by listHostsFragmentInjector.
   */
  private javax.inject.Provider<dns.hosts.server.change.ui.list.ListPresenter> listPresenterProvider;

  private dagger.MembersInjector<StubActivity> stubActivityInjector;

  /**
   * Private: instances come only from Builder.build(), which guarantees a non-null module before
   * initialize reads it.
   */
  private HostsEditorComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: busProvider and hostsManagerProvider are passed into later create calls, and
   * baseFragmentInjector and hostsListPresenterProvider must exist before the injectors and
   * providers built from them.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck calls CacheProvider lazily, so provideBus runs on the first get(), not here.
    this.busProvider =
        dagger.internal.DoubleCheck.provider(CacheProvider.create(builder.hostsEditorModule));

    this.baseActivityInjector = dns.hosts.server.change.ui.BaseActivityMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);

    this.hostsManagerProvider =
        dagger.internal.DoubleCheck.provider(HostsProvider.create());

    this.hostsFragmentInjector =
        HostsFragmentMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider, hostsManagerProvider);

    this.baseFragmentInjector = dns.hosts.server.change.ui.BaseFragmentMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);

    // AddEditHostFragment gets no injector of its own: delegatingTo reuses the BaseFragment
    // injector, so only what that injector sets is filled.
    this.addEditHostFragmentInjector = dagger.internal.MembersInjectors.delegatingTo(baseFragmentInjector);

    this.dnsFragmentInjector = DnsFragmentMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider, hostsManagerProvider);

    this.hostsListPresenterProvider =
        HostsListPresenterFactory.create(dagger.internal.MembersInjectors.noOp(), busProvider, hostsManagerProvider);

    this.listPresenterProvider =
        dns.hosts.server.change.ui.list.ListPresenterFactory.create(dagger.internal.MembersInjectors.noOp(), hostsListPresenterProvider);

    // Takes baseFragmentInjector as its first argument where the other injectors take dagger.internal.MembersInjectors.noOp(),
    // and takes the presenter provider rather than busProvider.
    this.listHostsFragmentInjector = dns.hosts.server.change.ui.list.ListHostsFragmentMembersInjector.create(baseFragmentInjector, listPresenterProvider);

    // The argument order here is the manager provider before the bus, unlike the fragment
    // injectors.
    this.serverServiceInjector = ServerServiceMembersInjector.create(dagger.internal.MembersInjectors.noOp(), hostsManagerProvider, busProvider);

    this.exportHostsFragmentInjector = ExportHostsFragmentMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider, hostsManagerProvider);

    this.importHostsFragmentInjector = ImportHostsFragmentMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider, hostsManagerProvider);

    // StubActivity's injector receives only the manager provider, not the bus.
    this.stubActivityInjector = dns.hosts.server.change.ui.StubActivityMembersInjector.create(dagger.internal.MembersInjectors.noOp(), hostsManagerProvider);
  }

  @Override
  public void inject(ImportHostsFragment fragment) {
    importHostsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ExportHostsFragment fragment) {
    exportHostsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(HostsFragment fragment) {
    hostsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(DnsFragment fragment) {
    dnsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ServerService service) {
    serverServiceInjector.injectMembers(service);
  }

  @Override
  public void inject(BaseActivity activity) {
    baseActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(StubActivity activity) {
    stubActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(AddEditHostFragment fragment) {
    addEditHostFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ListHostsFragment fragment) {
    listHostsFragmentInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private HostsEditorModule hostsEditorModule;

    private Builder() {
    }

    /**
     * Falls back to a default HostsEditorModule when none was set, so build() works without any
     * setter call.
     */
    public HostsInjector build() {
      if (hostsEditorModule == null) {
        this.hostsEditorModule = new HostsEditorModule();
      }
      return new HostsEditorComponent(this);
    }

    /**
     * Rejects null at once rather than at build time, and returns this so calls can be chained.
     */
    public Builder setHostsEditorModule(HostsEditorModule hostsEditorModule) {
      if (hostsEditorModule == null) {
        throw new NullPointerException("hostsEditorModule");
      }
      this.hostsEditorModule = hostsEditorModule;
      return this;
    }
  }
}
