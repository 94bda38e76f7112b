/*
 * Declares the targets whose fields the dependency graph can fill, and HostsEditorComponent
 * implements every overload by forwarding to a matching members-injector. Overloads resolve on the
 * argument's static type. Adding a target therefore needs three things: an overload here, an
 * override in the component and an injector created in its initialize.
 */
package dns.hosts.server.change.core.di;

import dns.hosts.server.change.core.ServerService;
import dns.hosts.server.change.fragments.DnsFragment;
import dns.hosts.server.change.fragments.ExportHostsFragment;
import dns.hosts.server.change.fragments.HostsFragment;
import dns.hosts.server.change.fragments.ImportHostsFragment;
import dns.hosts.server.change.ui.BaseActivity;
import dns.hosts.server.change.ui.StubActivity;
import dns.hosts.server.change.ui.addedit.AddEditHostFragment;
import dns.hosts.server.change.ui.list.ListHostsFragment;

public interface HostsInjector {
  void inject(BaseActivity activity);

  void inject(AddEditHostFragment fragment);

  void inject(ListHostsFragment fragment);

  void inject(ImportHostsFragment fragment);

  void inject(HostsFragment fragment);

  void inject(DnsFragment fragment);

  void inject(ExportHostsFragment fragment);

  void inject(ServerService service);

  void inject(StubActivity activity);
}
