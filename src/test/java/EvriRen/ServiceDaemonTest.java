/*
 * Runs the SQL service in-process against an EwsServer and talks to it with the MariaDB JDBC
 * driver over a real socket. start launches the EwsServer, then one service that requires the
 * login svc/pw. The URL ends at "password=" so each test appends the password it wants to try. The
 * tests cover text queries, server-side prepared statements with string, stream, integer, long and
 * byte parameters, error codes that leave the session usable, and the login check. A second
 * service started without a user accepts any login.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ewsstub.EwsServer;

/** The SQL service, started behind the licence check, serving a MariaDB client from the EWS stand-in. */
class ServiceDaemonTest {

  private static EwsServer ews;
  private static String url;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the EwsServer take any free port; its url() is passed on in the connection
    // string.
    ews = EwsServer.start(0, "ann", "se;cret");
    // The leading space matters: daemon appends these options to a string that is split on single
    // spaces.
    url = "jdbc:mariadb://localhost:" + daemon(" -user svc -password pw") + "/?useServerPrepStmts=true&user=svc&password=";
  }

  /** Starts the service on a free port with these login options, as the command line does; gives the port once it listens. */
  private static int daemon(String login) throws Exception {
    int port;
    // Binding port 0 makes the OS pick a free port. The socket closes at once so the service can
    // bind that port itself.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    // The password contains a semicolon, so it is quoted to stay inside one Password value of the
    // connection string. No token contains a space, so split(" ") gives clean arguments.
    String args = new CommandLineOptions(("-port " + port + " -connection Server=" + ews.url()
        + ";User=ann;Password=\"se;cret\"" + login).split(" ")).toArgs();
    // start blocks while serving, so it runs on its own thread. Marking the thread as a daemon
    // lets the JVM exit when the tests end.
    Thread t = new Thread(() -> {
      try {
        new ServiceDaemon().start(args);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    t.setDaemon(true);
    t.start();
    // Polls up to 100 times, 50 ms apart, about 5 seconds in all. The port is returned even if no
    // connect succeeded, and the test then fails on its own connection.
    for (int i = 0; i < 100; i++) {
      try (Socket s = new Socket("localhost", port)) {
        break;
      } catch (IOException e) {
        Thread.sleep(50);
      }
    }
    return port;
  }

  @AfterAll
  static void stop() {
    ews.stop();
  }

  private static void insert(Connection c, String subject) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement("INSERT INTO Inbox (Subject) VALUES (?)")) {
      ps.setString(1, subject);
      // Each insert must report exactly one changed row.
      assertEquals(1, ps.executeUpdate());
    }
  }

  private static List<String> column(ResultSet rs) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) values.add(rs.getString(1));
    rs.close();
    return values;
  }

  @Test
  void textQueryGivesTheInboxRows() throws Exception {
    try (Connection c = DriverManager.getConnection(url + "pw")) {
      insert(c, "alpha");
      assertTrue(column(c.createStatement().executeQuery("SELECT Subject FROM Inbox")).contains("alpha"));
    }
  }

  @Test
  void preparedStatementTakesAParameterOrItsLongData() throws Exception {
    try (Connection c = DriverManager.getConnection(url + "pw")) {
      insert(c, "beta");
      PreparedStatement ps = c.prepareStatement("SELECT Subject FROM Inbox WHERE Subject = ?");
      ps.setString(1, "beta");
      assertEquals(1, column(ps.executeQuery()).size());
      // The same parameter sent as a character stream must match as well as a plain string.
      ps.setCharacterStream(1, new StringReader("beta"));
      assertEquals(1, column(ps.executeQuery()).size());
      ps = c.prepareStatement("SELECT Subject FROM Inbox WHERE Subject = ? AND Size > ?");
      ps.setString(1, "beta");
      ps.setInt(2, 0);
      assertEquals(1, column(ps.executeQuery()).size());
      // 2^40 is 1099511627776, a long past the int range; the test expects no row to have a Size
      // that large.
      ps.setLong(2, 1L << 40);
      assertEquals(0, column(ps.executeQuery()).size());
      ps = c.prepareStatement("INSERT INTO Inbox (Subject, Body) VALUES ('bytes', ?)");
      ps.setBytes(1, "hi".getBytes(StandardCharsets.UTF_8));
      ps.executeUpdate();
      // The binary body is read back as the Base64 text of the two bytes written.
      assertEquals(Arrays.asList("aGk="), column(c.createStatement().executeQuery("SELECT Body FROM Inbox WHERE Subject = 'bytes'")));
    }
  }

  @Test
  void badQueryOrFailedStatementIsAnErrorAndTheSessionGoesOn() throws Exception {
    try (Connection c = DriverManager.getConnection(url + "pw")) {
      SQLException e = assertThrows(SQLException.class,
          () -> c.createStatement().executeQuery("SELECT Subject FROM NoSuchTable"));
      // A missing table and a failed DELETE both raise error code 2, and the connection stays
      // valid afterwards.
      assertEquals(2, e.getErrorCode());
      assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
      PreparedStatement ps = c.prepareStatement("DELETE FROM Inbox WHERE ItemId = ?");
      ps.setString(1, "no-such-item");
      e = assertThrows(SQLException.class, ps::executeUpdate);
      assertEquals(2, e.getErrorCode());
      assertTrue(c.isValid(5));
    }
  }

  @Test
  void loginNeedsTheServiceUsersPasswordWhenOneIsSet() throws Exception {
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "wrong"));
    // A wrong password for the configured service user is refused with error code 1045.
    assertEquals(1045, e.getErrorCode());
    // A service started without -user and -password accepts any user name and password.
    String open = "jdbc:mariadb://localhost:" + daemon("") + "/?user=anyone&password=any";
    try (Connection c = DriverManager.getConnection(open)) {
      assertTrue(c.isValid(5));
    }
  }
}
