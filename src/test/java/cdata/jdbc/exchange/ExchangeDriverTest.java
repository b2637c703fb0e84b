/*
 * Checks the JDBC driver through DriverManager: its URL prefixes, how options in the URL and in
 * Properties combine, the sorted property list, database metadata, the license check on each
 * statement factory method, and the error for a malformed option string.
 */
package cdata.jdbc.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ExchangeDriverTest {

  @Test
  void connectsWithEachPrefixAndTheUrlWins() throws Exception {
    Properties props = new Properties();
    props.setProperty("User", "fromProps");
    props.setProperty("Server", "http://localhost:1/EWS");
    List<String> prefixes = new ArrayList<String>();
    // Every static field whose name ends in UrlPrefix is read by reflection and upper-cased, so
    // this also checks that prefixes match without regard to case.
    for (java.lang.reflect.Field f : ExchangeDriver.class.getDeclaredFields()) {
      if (f.getName().endsWith("UrlPrefix")) {
        f.setAccessible(true);
        prefixes.add(((String) f.get(null)).toUpperCase() + ":");
      }
    }
    assertEquals(3, prefixes.size());
    for (String prefix : prefixes) {
      // The URL's user, written with spaces around =, wins over the User in Properties; the quoted
      // password keeps its semicolon, and getURL returns the URL unchanged.
      try (Connection c = DriverManager.getConnection(prefix + "user = fromUrl ;Password='a;b'", props)) {
        assertEquals("fromUrl", c.getMetaData().getUserName());
        assertEquals(prefix + "user = fromUrl ;Password='a;b'", c.getMetaData().getURL());
      }
    }
    // A URL meant for another driver gives null, as JDBC requires, so DriverManager can go on to
    // try other drivers.
    assertNull(new ExchangeDriver().connect("jdbc:other:db", props));
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:exchange://host"));
  }

  @Test
  void listsEveryPropertySorted() throws Exception {
    Properties props = new Properties();
    props.setProperty("timeout", "5");
    // Server comes from the URL and timeout from Properties, while authscheme, given by neither,
    // shows BASIC; the user and password names carry a trailing space as they stand.
    DriverPropertyInfo[] info = new ExchangeDriver().getPropertyInfo("jdbc:exchange:server=http://localhost", props);
    List<String> names = new ArrayList<String>();
    for (DriverPropertyInfo p : info) names.add(p.name);
    List<String> sorted = new ArrayList<String>(names);
    java.util.Collections.sort(sorted);
    assertEquals(sorted, names);
    assertEquals(38, info.length);
    assertTrue(names.contains("user ") && names.contains("password "));
    assertEquals("http://localhost", info[names.indexOf("server")].value);
    assertEquals("5", info[names.indexOf("timeout")].value);
    assertEquals("BASIC", info[names.indexOf("authscheme")].value);
  }

  @Test
  void metaDataNamesTheProductVersion() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:exchange:")) {
      assertEquals("15.0.5816", c.getMetaData().getDatabaseProductVersion());
      assertEquals(15, c.getMetaData().getDatabaseMajorVersion());
      assertTrue(c.getMetaData().getDatabaseProductName().endsWith("Exchange 2015"));
    }
  }

  @Test
  void everyStatementRouteStopsAtTheLicenceCheck() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:exchange:RTK=anything")) {
      String sql = "SELECT * FROM Inbox";
      // 1003 and 1007 are ResultSet.TYPE_FORWARD_ONLY and CONCUR_READ_ONLY, and in the three-int
      // forms the final 1 is HOLD_CURSORS_OVER_COMMIT. The connection itself opens, and each of
      // these twelve ways to make a statement must fail with a message containing licen.
      Executable[] routes = {
        () -> c.createStatement(), () -> c.createStatement(1003, 1007), () -> c.createStatement(1003, 1007, 1),
        () -> c.prepareStatement(sql), () -> c.prepareStatement(sql, 1), () -> c.prepareStatement(sql, new int[0]),
        () -> c.prepareStatement(sql, new String[0]), () -> c.prepareStatement(sql, 1003, 1007),
        () -> c.prepareStatement(sql, 1003, 1007, 1), () -> c.prepareCall(sql), () -> c.prepareCall(sql, 1003, 1007),
        () -> c.prepareCall(sql, 1003, 1007, 1)};
      for (Executable route : routes) {
        assertTrue(assertThrows(SQLException.class, route).getMessage().contains("licen"));
      }
    }
  }

  @Test
  void malformedOptionsGiveTheParserMessage() {
    // The option string has an unclosed quote, and the parser's message must reach the caller
    // inside the SQLException.
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:exchange:User='x"));
    assertTrue(e.getMessage().contains("not closed"), e.getMessage());
  }
}
