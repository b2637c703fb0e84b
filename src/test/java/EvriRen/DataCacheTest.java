/*
 * Starts a local test server once, connects with AutoCache, inserts two Inbox messages and selects
 * them, which leaves their rows in a file-based cache. The server is stopped in a finally block
 * before any test runs, so every test reads only what that setup stored. The tests open the cache
 * file directly over JDBC, run offline SELECTs through the driver, and check that an offline query
 * on a table never selected is refused.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.jdbc.exchange.ExchangeDriver;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataCacheTest {

  /**
   * JUnit needs a static TempDir because the BeforeAll method is static. The file path is derived
   * from it once and shared by every test.
   */
  @TempDir
  static Path dir;
  static String file;

  /** Fills the cache from the stand-in through a SELECT with AutoCache, then stops the stand-in. */
  @BeforeAll
  static void cacheTheInbox() throws Exception {
    ewsstub.EwsServer server = ewsstub.EwsServer.start(0, "alice@localhost", "secret");
    file = dir.resolve("mail.db").toString();
    try {
      BaseConnection online = connect("Server=" + server.url() + ";User=alice@localhost;Password=secret;AutoCache=true");
      PreparedStatement insert = StatementFactory.prepareStatement("INSERT INTO Inbox (Subject) VALUES (?)", online);
      for (String s : new String[] {"one", "two"}) {
        insert.setString(1, s);
        insert.execute();
      }
      // This SELECT, made with AutoCache set, is the step that puts the two rows into the cache.
      assertEquals(Arrays.asList("one", "two"), subjects(online, "SELECT * FROM Inbox ORDER BY Subject"));
    } finally {
      server.stop();
    }
  }

  static BaseConnection connect(String options) throws SQLException {
    // CacheLocation comes first in the URL, and each caller's options follow after a ';'.
    return (BaseConnection) new ExchangeDriver().connect("jdbc:exchange:CacheLocation=" + file + ";" + options, new Properties());
  }

  static List<String> subjects(BaseConnection c, String sql, Object... values) throws SQLException {
    PreparedStatement st = StatementFactory.prepareStatement(sql, c);
    // JDBC parameters are numbered from 1, so value i binds to parameter i + 1.
    for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
    List<String> out = new ArrayList<String>();
    for (ResultSet rs = st.executeQuery(); rs.next(); ) out.add(rs.getString("Subject"));
    return out;
  }

  @Test
  void autoCacheLeavesTheRowsInTheCacheFile() throws Exception {
    try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file);
        ResultSet rs = db.createStatement().executeQuery("SELECT Subject, length(ItemId) > 0 FROM Inbox ORDER BY Subject")) {
      for (String s : new String[] {"one", "two"}) {
        rs.next();
        assertEquals(s, rs.getString(1));
        assertEquals(1, rs.getInt(2));
      }
    }
  }

  @Test
  void offlineSelectsReadTheCache() throws Exception {
    BaseConnection offline = connect("Offline=true");
    // The DESC order is applied to the cached rows, reversing the order seen online.
    assertEquals(Arrays.asList("two", "one"), subjects(offline, "SELECT Subject FROM Inbox ORDER BY Subject DESC"));
    assertEquals(Arrays.asList("two"), subjects(offline, "SELECT * FROM Inbox WHERE Subject = ?", "two"));
  }

  @Test
  void offlineWithNothingCachedIsRefused() throws Exception {
    // Calendar was never selected while AutoCache was on, so the cache holds none of its rows.
    SQLException e = assertThrows(SQLException.class, () -> subjects(connect("Offline=true"), "SELECT * FROM Calendar"));
    assertEquals("Nothing of the table [Calendar] is in the cache; run a SELECT with AutoCache=true first.", e.getMessage());
  }
}
