package dns.hosts.localvpn.entity;

/**
 * A packet seen by the native loop: the sending app's uid and the destination address and port.
 */
public final class Packet {
    public int uid;
    public String daddr;
    public int dport;

    public int getUid() {
        return uid;
    }

    public String getDaddr() {
        return daddr;
    }

    public int getDport() {
        return dport;
    }
}
