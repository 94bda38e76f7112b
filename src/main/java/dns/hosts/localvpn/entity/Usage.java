package dns.hosts.localvpn.entity;

/**
 * Traffic usage reported by the native loop.
 */
public final class Usage {
}
