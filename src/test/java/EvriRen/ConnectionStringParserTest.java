/*
 * Checks that ConnectionStringParser splits "key=value" pairs on ';', honors quoting, and refuses
 * malformed text.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class ConnectionStringParserTest {

  @Test
  void quotedValuesKeepSeparatorsAndDoubledQuotes() throws Exception {
    // Blank space before a key or a value is dropped, but a value keeps its trailing space ("1 ").
    // Quotes protect ';' and '=', a doubled quote stands for one, empty segments are skipped, and
    // "D=" gives an empty string.
    Hashtable<String, String> p = ConnectionStringParser.parse(" A = 1 ;B=\"x;y=z\";C='it''s' ; ;D=");
    assertEquals("1 ", p.get("A"));
    assertEquals("x;y=z", p.get("B"));
    assertEquals("it's", p.get("C"));
    assertEquals("", p.get("D"));
    assertTrue(ConnectionStringParser.parse("").isEmpty());
  }

  @Test
  void malformedTextIsRefused() {
    // The cases are a key with no '=', an empty key, and text following a closing quote.
    for (String bad : new String[] {"A", "=1", "A='x'y;B=1"}) {
      assertThrows(Exception.class, () -> ConnectionStringParser.parse(bad), bad);
    }
  }
}
