/*
 * Holds one Companion instance whose only method, noOp, does nothing; the marker constructor just
 * delegates to the private one.
 */
package dns.hosts.server.change.core.support;

public final class CompanionHolder {
  public static final Companion INSTANCE = new Companion(null);

  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final void noOp() {
    }
  }
}
