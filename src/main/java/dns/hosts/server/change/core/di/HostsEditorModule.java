/*
 * Creates a new Otto Bus on every provideBus() call; sharing comes only from the component's
 * caching.
 */
package dns.hosts.server.change.core.di;

public final class HostsEditorModule {
  public final com.squareup.otto.Bus provideBus() {
    return new com.squareup.otto.Bus();
  }
}
