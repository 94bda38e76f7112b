/*
 * Checks that Host.Companion.parse reads single hosts-file lines and that toString writes an entry
 * back in a fixed form. That form has one space between fields, keeps only the first host name,
 * puts the comment after " # " and marks a disabled entry with a leading "#".
 */
package dns.hosts.server.change.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HostTest {

    @Test
    public void parseReadsEntriesAndToStringWritesThemBack() {
        // The leading blanks, the tab separator and the second host name all drop out, so only the
        // address, the first name and the trimmed comment are kept.
        Host enabled = Host.Companion.parse("  10.0.0.1\tone.example other.example # a note ");
        assertEquals("10.0.0.1", enabled.getAddress());
        assertEquals("one.example", enabled.getHostName());
        assertEquals("a note", enabled.getComment());
        assertTrue(enabled.isEnabled());
        assertEquals("10.0.0.1 one.example # a note", enabled.toString());

        Host disabled = Host.Companion.parse("#::1 six.example");
        assertFalse(disabled.isEnabled());
        assertEquals("::1", disabled.getAddress());
        assertNull(disabled.getComment());
        assertEquals("#::1 six.example", disabled.toString());
        assertEquals("#::1 six.example # off", Host.Companion.parse("#::1 six.example # off").toString());

        // These lines give no entry: a blank line, a comment with no address, an address and name
        // in swapped order, an octet above 255, and an address with no name.
        assertNull(Host.Companion.parse("   "));
        assertNull(Host.Companion.parse("# a plain comment"));
        assertNull(Host.Companion.parse("one.example 10.0.0.1"));
        assertNull(Host.Companion.parse("10.0.0.256 one.example"));
        assertNull(Host.Companion.parse("10.0.0.1"));
    }
}
