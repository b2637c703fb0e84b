package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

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
    ews = EwsServer.start(0, "ann", "secret");
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    String args = "-port " + port + " -connection \"Server=" + ews.url()
        + ";User=ann;Password=secret;AuthScheme=BASIC\" -user svc -password pw";
    Thread t = new Thread(() -> {
      try {
        new ServiceDaemon().start(args);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    t.setDaemon(true);
    t.start();
    for (int i = 0; i < 100; i++) {
      try (Socket s = new Socket("localhost", port)) {
        break;
      } catch (IOException e) {
        Thread.sleep(50);
      }
    }
    url = "jdbc:mariadb://localhost:" + port + "/?useServerPrepStmts=true&user=svc&password=";
  }

  @AfterAll
  static void stop() {
    ews.stop();
  }

  @Test
  void badQueryIsAnErrorAndTheSessionGoesOn() throws Exception {
    try (Connection c = DriverManager.getConnection(url + "pw")) {
      SQLException e = assertThrows(SQLException.class,
          () -> c.createStatement().executeQuery("SELECT Subject FROM NoSuchTable"));
      assertEquals(2, e.getErrorCode());
      assertTrue(c.isValid(5));
    }
  }

  @Test
  void loginNeedsTheServiceUsersPassword() {
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "wrong"));
    assertEquals(1045, e.getErrorCode());
  }
}
