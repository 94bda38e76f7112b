package dns.hosts.localvpn.entity;

/**
 * A resolved DNS record reported by the native loop.
 */
public final class ResourceRecord {
}
