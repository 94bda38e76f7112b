package dns.hosts.server.change.core.di;

public final class CacheProvider implements a.a.a_2<com.a.a.b> {
  private final HostsEditorModule module;

  public CacheProvider(HostsEditorModule module) {
    assert module != null;
    this.module = module;
  }

  public static a.a.a_2<com.a.a.b> create(HostsEditorModule module) {
    return new CacheProvider(module);
  }

  /**
   * Calls the module on every get(). A null result fails at once, so consumers never receive null.
   */
  @Override
  public com.a.a.b get() {
    com.a.a.b provided = module.provideCache();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }
}
