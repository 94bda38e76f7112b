package dns.hosts.server.change.core

import dns.hosts.server.change.core.support.IpAddressParser

/**
 * One line of a hosts file: "address hostName [# comment]". A disabled entry is the line
 * commented out with "#".
 */
class Host(var address: String?, var hostName: String?, var comment: String?, var isEnabled: Boolean) {

    override fun toString(): String {
        val line = if (comment.isNullOrEmpty()) "$address $hostName" else "$address $hostName # $comment"
        return if (isEnabled) line else "#$line"
    }

    companion object {
        /**
         * Null for blank lines, plain comments and lines whose first word is no IP address. Only
         * the first host name of a line is kept.
         */
        fun parse(line: String): Host? {
            var text = line.trim()
            val isEnabled = !text.startsWith("#")
            if (!isEnabled) text = text.substring(1)
            var comment: String? = null
            val commentStart = text.indexOf('#')
            if (commentStart >= 0) {
                comment = text.substring(commentStart + 1).trim()
                text = text.substring(0, commentStart)
            }
            val words = text.trim().split(Regex("\\s+"))
            if (words.size < 2 || !IpAddressParser.isValidIp(words[0])) return null
            return Host(words[0], words[1], comment, isEnabled)
        }
    }
}
