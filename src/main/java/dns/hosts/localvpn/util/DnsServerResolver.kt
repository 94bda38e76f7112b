package dns.hosts.localvpn.util

import android.content.Context
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * The system's DNS servers, as read by Util.getDnsServers, as addresses.
 */
class DnsServerResolver {
    companion object {
        fun getDnsServers(context: Context): List<InetAddress> {
            val servers = ArrayList<InetAddress>()
            for (dns in Util.getDnsServers(context)) {
                try {
                    servers.add(InetAddress.getByName(dns))
                } catch (e: UnknownHostException) {
                    // an entry that does not parse is skipped
                }
            }
            return servers
        }
    }
}
