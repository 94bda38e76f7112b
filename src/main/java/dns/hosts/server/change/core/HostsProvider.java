/*
 * Dagger factory singleton that hands out a new HostsManager on every get call.
 */
package dns.hosts.server.change.core;

import dagger.internal.Factory;

public enum HostsProvider implements Factory<HostsManager> {
  INSTANCE;

  @Override
  public HostsManager get() {

    return new HostsManager();
  }

  public static Factory<HostsManager> create() {
    return INSTANCE;
  }
}
