/*
 * Dagger factory that hands out the event bus: each get() asks HostsEditorModule.provideBus() for
 * a Bus and turns a null result into a NullPointerException, so callers never receive null.
 */
package dns.hosts.server.change.core.di;

public final class CacheProvider implements dagger.internal.Factory<com.squareup.otto.Bus> {
  private final HostsEditorModule module;

  public CacheProvider(HostsEditorModule module) {
    // The module is required; a null module trips this check only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  public static dagger.internal.Factory<com.squareup.otto.Bus> create(HostsEditorModule module) {
    return new CacheProvider(module);
  }

  @Override
  public com.squareup.otto.Bus get() {
    com.squareup.otto.Bus provided = module.provideBus();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }
}
