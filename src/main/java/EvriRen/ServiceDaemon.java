package EvriRen;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the driver's daemon: checks the licence type, then runs the service that serves
 * the driver's SQL to clients on this machine.
 */
public class ServiceDaemon {

  /** Set when the key check grants a trial run. */
  protected boolean trial;

  /** Refuses a licence type that does not allow the service; no licence type names none. */
  protected void checkLicense(String licenseType, String productName) throws Exception {
    if (licenseType == null || licenseType.length() == 0) {
      throw new Exception("No license for " + productName + " is installed on this machine.");
    }
  }

  /**
   * Runs the service with the daemon's command line arguments until it is stopped: serves the
   * MySQL client/server protocol on localhost at <code>-port</code> (3306), each client on its own
   * connection of the driver opened from <code>-connection</code> (the driver's connection string).
   * With <code>-user</code> a client must log in as that user with <code>-password</code>;
   * without, every login is accepted.
   */
  public void start(String args) throws Exception {
    CommandLineOptions options = new CommandLineOptions(split(args));
    String port = options.getOption("-port");
    ServerSocket server = new ServerSocket(port == null ? 3306 : Integer.parseInt(port), 50,
        InetAddress.getByName("localhost"));
    try {
      while (true) {
        Socket client = server.accept();
        String password = options.getOption("-password");
        Thread t = new Thread(new QueryConnection(client, options.getOption("-connection"),
            options.getOption("-user"), password == null ? "" : password));
        t.setDaemon(true);
        t.start();
      }
    } finally {
      server.close();
    }
  }

  /**
   * The words of an argument string; a double-quoted part is one word, without its quotes, where
   * "" stands for one quote.
   */
  private static String[] split(String args) {
    List<String> words = new ArrayList<String>();
    StringBuilder word = null;
    boolean quoted = false;
    for (int i = 0; i < args.length(); i++) {
      char c = args.charAt(i);
      if (c == '"' && quoted && args.startsWith("\"\"", i)) {
        word.append(c);
        i++;
      } else if (c == '"') {
        quoted = !quoted;
        if (word == null) word = new StringBuilder();
      } else if (Character.isWhitespace(c) && !quoted) {
        if (word != null) words.add(word.toString());
        word = null;
      } else {
        if (word == null) word = new StringBuilder();
        word.append(c);
      }
    }
    if (word != null) words.add(word.toString());
    return words.toArray(new String[0]);
  }
}
