/*
 * Checks HeaderParser's static helpers over a Vector of HttpHeader. parseHeaders fills the vector
 * from raw response text, and the lookups match names without regard to case. format writes
 * headers back, and unfold joins folded lines.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class HeaderParserTest
{
    @Test
    void parsesFindsAndFormats()
    {
        Vector headers = new Vector();
        HeaderParser.parseHeaders(headers, "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Negotiate\r\n"
            + "www-authenticate:   NTLM TlRMTVNT\r\n\tUAACAA \r\n\"a:b\": c\r\n: more\r\n\r\n");
        // The status line is not stored, and the line starting with ": " does not become a header
        // of its own.
        assertEquals(3, headers.size());
        // The folded continuation stays inside the raw value with its CRLF and tab; only the
        // trailing space is dropped.
        assertEquals("NTLM TlRMTVNT\r\n\tUAACAA", ((HttpHeader) headers.get(1)).getValue());
        assertEquals("\"a:b\"", ((HttpHeader) headers.get(2)).getName());
        // The quoted name keeps its colon. The value of the empty-named line is joined to the
        // previous header's value with a space.
        assertEquals("c more", HeaderParser.getHeaderValue(headers, "\"A:B\""));
        assertEquals("Negotiate", HeaderParser.getHeaderValue(headers, "WWW-AUTHENTICATE"));
        assertTrue(HeaderParser.containsHeader(headers, "www-authenticate"));
        // A header that is absent gives an empty string from getHeaderValue, while findHeader on a
        // null vector gives null.
        assertEquals("", HeaderParser.getHeaderValue(headers, "Host"));
        assertNull(HeaderParser.findHeader(null, "Host"));

        Vector out = new Vector();
        out.add(new HttpHeader("Host", "x"));
        out.add(new HttpHeader("", "y"));
        // A header with an empty name is written as a continuation line beginning with a space.
        assertEquals("Host: x\r\n y\r\n", HeaderParser.format(out));

        // A null input leaves the vector empty, clearing what the earlier parse put in it.
        HeaderParser.parseHeaders(headers, null);
        assertTrue(headers.isEmpty());
    }

    @Test
    void unfoldJoinsContinuations()
    {
        assertEquals("A: 1 2\r\nB: 3", HeaderParser.unfold("A: 1\r\n 2\r\nB: 3\r\n"));
    }
}
