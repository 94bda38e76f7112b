/*
 * A String-only list that starts with one entry added by its package-private constructor. The
 * Object overloads of contains, indexOf, lastIndexOf and remove forward String arguments to typed
 * versions that call ArrayList's own methods, and answer false or -1 for any other argument.
 */
package dns.hosts.server.change.core;

import java.util.ArrayList;

public final class VipList extends ArrayList<String> {

    @Override
    public final boolean contains(Object o) {
        // Null fails the instanceof test, so contains(null) is false even if null was added.
        if (o instanceof String)
            return contains((String) o);
        else
            return false ;

    }

    public boolean contains(String element) {
        if (super.contains(element))
            return true;
        else
            return false;
    }

    public int getSize() {
        return super.size();
    }

    VipList() {
        add("dns.hosts.server.change.vip");
    }

    public int indexOf(String element) {
      return super.indexOf(element);
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof String)
            return indexOf((String) o);
        else
            return -1 ;

    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof String)
            return lastIndexOf((String) o);
        else
            return -1 ;

    }

    public int lastIndexOf(String element) {
        return super.lastIndexOf(element);
    }

    public final String removeAtString(int index) {
        return removeAt(index);
    }

    @Override
    public final boolean remove (Object o) {
        if (o instanceof String)
            return remove((String) o);
        else
            return false ;

    }

    public boolean remove(String element) {
        return super.remove(element);
    }

    /**
     * Removes by position and returns the removed element; ArrayList throws
     * IndexOutOfBoundsException for an index outside 0 to size minus 1.
     */
    public String removeAt(int index) {
        return super.remove(index);
    }

    @Override
    public final int size() {
        return getSize();
    }

}
