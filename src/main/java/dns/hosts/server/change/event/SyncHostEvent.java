package dns.hosts.server.change.event;

/**
 * Posted on the Bus after the hosts file was written, so the screens and the filter reload it.
 */
public final class SyncHostEvent {
}
