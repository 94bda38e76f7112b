package dns.hosts.localvpn.entity;

/**
 * The verdict for a packet: the address and port it is redirected to, or none when it passes.
 */
public final class Allowed {
    public String raddr;
    public int rport;

    public void setRaddr(String raddr) {
        this.raddr = raddr;
    }

    public void setRport(int rport) {
        this.rport = rport;
    }
}
