/*
 * Holds a host list that starts with one fixed entry. Every override only forwards to ArrayList,
 * so size, lookups and removals behave exactly as they do on a plain list.
 */
package dns.hosts.server.change.ui.frag

class DefaultHostList : ArrayList<String>() {
    /**
     * The entry is added when the list is created, so every new instance starts with size 1.
     */
    init {
        add("dns.hosts.server.change.vip")
    }

    override val size: Int
        get() = super.size

    override fun contains(element: String): Boolean {
        return super.contains(element)
    }


    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }


    override fun removeAt(index: Int): String {
        return super.removeAt(index)
    }


    override fun remove(element: String): Boolean {
        return super.remove(element)
    }


}
