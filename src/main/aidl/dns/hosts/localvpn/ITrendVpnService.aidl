package dns.hosts.localvpn;

interface ITrendVpnService {
    String queryText(int flag, String dns);
    String queryTextRange(int uid, String host, int port, String requestPackage);
}
