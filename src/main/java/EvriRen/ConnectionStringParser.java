/*
 * Walks the text once with index i, reading a name up to '=', then either a quoted value or a
 * plain value up to ';'. Each pair goes into a Hashtable, so a repeated name keeps its last value.
 */
package EvriRen;

import java.util.Hashtable;

/**
 * Parses a connection string of <code>name=value;</code> pairs. A value may be quoted with single
 * or double quotes, so it can hold ';' or '='; a doubled quote inside stands for one quote.
 */
public class ConnectionStringParser {

  public static Hashtable<String, String> parse(String text) throws Exception {
    Hashtable<String, String> props = new Hashtable<String, String>();
    int i = 0;
    int n = text.length();
    while (i < n) {
      int eq = text.indexOf('=', i);
      int semi = text.indexOf(';', i);
      // A ';' before any '=' closes a segment without '='. Blank segments such as the middle of
      // "a=1;;b=2" are skipped; any other text there is an error.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? text.substring(i) : text.substring(i, semi)).trim();
        if (rest.length() > 0) {
          throw new Exception("Malformed connection string: the option [" + rest + "] has no '='.");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String name = text.substring(i, eq).trim();
      if (name.length() == 0) {
        throw new Exception("Malformed connection string: an option has no name at position " + i + ".");
      }
      i = eq + 1;
      while (i < n && text.charAt(i) == ' ') i++;
      StringBuilder value = new StringBuilder();
      if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
        char q = text.charAt(i++);
        while (true) {
          if (i >= n) {
            throw new Exception("Malformed connection string: the quoted value of [" + name + "] is not closed.");
          }
          char c = text.charAt(i++);
          if (c == q) {
            // Two quotes in a row yield one quote in the value, so 'it''s' gives it's.
            if (i < n && text.charAt(i) == q) {
              i++;
            } else {
              break;
            }
          }
          value.append(c);
        }
        while (i < n && text.charAt(i) == ' ') i++;
        // After the closing quote, only spaces may come before ';' or the end.
        if (i < n && text.charAt(i) != ';') {
          throw new Exception("Malformed connection string: unexpected text after the quoted value of [" + name + "].");
        }
      } else {
        int end = text.indexOf(';', i);
        if (end < 0) end = n;
        // Unquoted values lose leading spaces (skipped above) but keep trailing ones.
        value.append(text, i, end);
        i = end;
      }
      props.put(name, value.toString());
      // Steps past the ';', or beyond n when the text ended.
      i++;
    }
    return props;
  }
}
