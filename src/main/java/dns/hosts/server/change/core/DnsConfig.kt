package dns.hosts.server.change.core

/**
 * The DNS choice that EditDnsActivity saves: a preset index (0 is custom) and two servers.
 */
class DnsConfig {
    var presetIndex: Int = 0
    var dns1: String? = null
    var dns2: String? = null
}
