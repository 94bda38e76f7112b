package dns.hosts.server.change.core.support

import java.nio.ByteBuffer

/**
 * Helps to parse IP address and check its validity.
 */
object IpAddressParser {
    private const val IPV4_OCTETS = 4
    private const val IPV6_GROUPS = 8

    /**
     * Parses a string as an IPv4 or IPv6 address and returns the corresponding array of bytes,
     * or `null` if it is not a valid address.
     *
     * An IPv6 address may end with an embedded IPv4 address; a `.` must not be followed by a `:`.
     */
    private fun parseAddress(address: String): ByteArray? {
        // This first pass only checks characters: hex digits, '.' and ':'. A ':' after a '.' is
        // rejected because an embedded IPv4 part must come last.
        var sawColon = false
        var sawDot = false
        for (i in address.indices) {
            val c = address[i]
            if (c == '.') {
                sawDot = true
            } else if (c == ':') {
                sawColon = true
                if (sawDot) {
                    return null
                }
            } else if (Character.digit(c, 16) == -1) {
                return null
            }
        }
        // IPv6, possibly with an embedded IPv4 address at the end.
        if (sawColon) {
            var actualAddress: String = address
            if (sawDot) {
                val rewritten = expandEmbeddedIpv4(actualAddress) ?: return null
                actualAddress = rewritten
            }
            return parseIpv6(actualAddress)
        } else if (sawDot) {
            // Hex letters pass the character check but fail in parseOctet.
            return parseIpv4(address)
        } else {
            // Invalid name.
            return null
        }
    }

    /**
     * Replaces an Ipv6 with embedded Ipv4 address with the equivalent address using the straight
     * hex format. Returns `null` in parsing errors.
     *
     * For example `0:0:0:0:0:0:127.0.0.1` is converted to `0:0:0:0:0:0:7f00:1`.
     */
    private fun expandEmbeddedIpv4(address: String): String? {
        val lastColon = address.lastIndexOf(':') + 1
        val ipv6prefix = address.substring(0, lastColon)
        val ipv4string = address.substring(lastColon)
        val ipv4 = parseIpv4(ipv4string) ?: return null
        return ipv6prefix +
                Integer.toHexString(
                    (ipv4[0].toInt() and 0xFF shl 8) or
                            (ipv4[1].toInt() and 0xFF)
                ) + ":" +
                Integer.toHexString(
                    (ipv4[2].toInt() and 0xFF shl 8) or
                            (ipv4[3].toInt() and 0xFF)
                )
    }

    /**
     * Returns the byte representation of an IPv4 address in network byte order.
     */
    private fun parseIpv4(address: String): ByteArray? {
        // The limit of five lets an extra group show up, so "1.2.3.4.5" or a trailing dot is
        // rejected instead of being merged into the fourth group. Empty groups fail in parseInt.
        val groups = address.split(".", limit = IPV4_OCTETS + 1).toTypedArray()
        if (groups.size != IPV4_OCTETS) {
            return null
        }
        val output = ByteArray(IPV4_OCTETS)
        return try {
            for (i in output.indices) {
                output[i] = parseOctet(groups[i])
            }
            output
        } catch (ignored: NumberFormatException) {
            null
        }
    }

    /**
     * Returns the byte representation of an IPv6 address in network byte order.
     */
    private fun parseIpv6(address: String): ByteArray? {
        // The limit of ten keeps extra groups visible. Nine groups are allowed because "::" at
        // either end adds an empty group, for example "1:2:3:4:5:6:7::" splits into nine, and "::"
        // alone gives the minimum of three.
        val groups = address.split(":", limit = IPV6_GROUPS + 2).toTypedArray()
        if (groups.size < 3 || groups.size > IPV6_GROUPS + 1) {
            return null
        }

        // An empty group stands for "::". Only one is allowed between the first and the last
        // group; an empty first or last group is only valid as part of that "::".
        val lastGroup = groups.size - 1
        var emptyGroup = -1
        for (i in 1 until lastGroup) {
            if (groups[i].isEmpty()) {
                if (emptyGroup >= 0) {
                    return null
                }
                emptyGroup = i
            }
        }
        var realLhs: Int
        var realRhs: Int
        // realLhs and realRhs count the groups before and after the "::", for example "::1" gives
        // 0 and 1, leaving 7 zero groups.
        if (emptyGroup >= 0) {
            realLhs = emptyGroup
            realRhs = groups.size - emptyGroup - 1
            if (groups[0].isEmpty()) {
                if (--realLhs != 0) {
                    return null
                }
            }
            if (groups[groups.size - 1].isEmpty()) {
                if (--realRhs != 0) {
                    return null
                }
            }
        } else {
            // Without "::" every group is real; an empty first or last group then fails in
            // parseHextet.
            realLhs = groups.size
            realRhs = 0
        }

        val zerosNeeded = IPV6_GROUPS - (realLhs + realRhs)
        // "::" must stand for at least one zero group; without it there must be exactly eight
        // groups.
        if (if (emptyGroup >= 0) zerosNeeded < 1 else zerosNeeded != 0) {
            return null
        }
        val buffer = ByteBuffer.allocate(2 * IPV6_GROUPS)
        try {
            for (i in 0 until realLhs) {
                buffer.putShort(parseHextet(groups[i]))
            }
            for (i in 0 until zerosNeeded) {
                buffer.putShort(0.toShort())
            }
            // The right-hand groups are taken from the end, counting down so they are written in
            // their original order.
            for (i in realRhs downTo 1) {
                buffer.putShort(parseHextet(groups[groups.size - i]))
            }
        } catch (ignored: NumberFormatException) {
            return null
        }
        return buffer.array()
    }

    /**
     * Parses a single `uint8` that appears in an IPv4 address in Internet notation ("a.b.c.d").
     */
    private fun parseOctet(octet: String): Byte {
        val value = Integer.parseInt(octet)
        // Leading zeros are rejected, for example "01", while "0" alone is allowed.
        if (value > 255 || (octet.startsWith("0") && octet.length > 1)) {
            throw NumberFormatException()
        }
        return value.toByte()
    }

    /**
     * Parses two IPv6 address bytes from the string representation in hexadecimal ("abcd").
     */
    private fun parseHextet(hextet: String): Short {
        // More than four hex digits throw, leading zeros included. toShort keeps the bit
        // pattern, so "ffff" becomes -1 and is written as 0xFFFF.
        val value = Integer.parseInt(hextet, 16)
        if (hextet.length > 4) {
            throw NumberFormatException()
        }
        return value.toShort()
    }

    /**
     * Checks that the string is a valid IPv4 or IPv6 address.
     */
    fun isValidIp(ipString: String): Boolean {
        return (parseAddress(ipString) != null)
    }
}
