/*
 * Unlike a real server, which checks credentials against its accounts and serves many mailboxes,
 * this one answers for the single user and password given at start. Each request's operation runs
 * while holding the mailbox lock, so operations never overlap.
 */
package ewsstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for an Exchange Web Services server: SOAP over HTTP at /EWS/Exchange.asmx on this
 * machine, with Basic or NTLM authentication, answering from one in-memory mailbox.
 */
public final class EwsServer {
  private final HttpServer http;
  private final ExecutorService pool;
  private final String user, password;
  private final Mailbox mailbox;
  private final Operations operations;
  private final Ntlm ntlm;

  private EwsServer(HttpServer http, String user, String password) {
    this.http = http;
    this.user = user;
    this.password = password;
    this.mailbox = new Mailbox(user.contains("@") ? user : user + "@localhost");
    this.operations = new Operations(mailbox);
    this.ntlm = new Ntlm(user, password);
    this.pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "ews-stub");
      t.setDaemon(true);
      return t;
    });
  }

  /** Starts the server on a port of localhost (0 takes a free one) for this user and password. */
  public static EwsServer start(int port, String user, String password) throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    EwsServer s = new EwsServer(http, user, password);
    http.createContext("/EWS/Exchange.asmx", s::handle);
    http.setExecutor(s.pool);
    http.start();
    return s;
  }

  public String url() {
    return "http://localhost:" + port() + "/EWS/Exchange.asmx";
  }

  public int port() {
    return http.getAddress().getPort();
  }

  /** The mailbox, for tests that seed what no operation creates (attachments, OOF settings). */
  public Mailbox mailbox() {
    return mailbox;
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /** Runs the server until the process ends: port user password. */
  public static void main(String[] args) throws IOException {
    if (args.length != 3) {
      System.err.println("usage: EwsServer port user password");
      System.exit(2);
    }
    EwsServer s = start(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("EWS stand-in for " + args[1] + " at " + s.url());
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      byte[] body = readAll(ex.getRequestBody());
      if (!ex.getRequestMethod().equals("POST")) {
        reply(ex, 405, null);
        return;
      }
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      String connection = ex.getRemoteAddress().toString();
      boolean ok = auth == null && ntlm.verified(connection);
      try {
        if (auth != null && auth.regionMatches(true, 0, "NTLM ", 0, 5)) {
          byte[] challenge = ntlm.answer(connection, Base64.getDecoder().decode(auth.substring(5).trim()));
          if (challenge != null) {
            ex.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(challenge));
            reply(ex, 401, null);
            return;
          }
          ok = ntlm.verified(connection);
        } else if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6))
          ok = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).equals(user + ":" + password);
      } catch (IllegalArgumentException | GeneralSecurityException e) {
        ok = false;
      }
      if (!ok) {
        ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
        ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"localhost\"");
        reply(ex, 401, null);
        return;
      }
      String xml;
      int status = 200;
      try {
        synchronized (mailbox) {
          xml = serve(body);
        }
      } catch (Operations.Fault f) {
        status = 500;
        xml = "<s:Fault><faultcode xmlns:a=\"" + Xml.TYPES + "\">a:" + f.code + "</faultcode><faultstring xml:lang=\"en-US\">"
            + Xml.esc(f.getMessage()) + "</faultstring><detail><e:ResponseCode xmlns:e=\"" + Xml.TYPES + "/errors\">"
            + f.code + "</e:ResponseCode><e:Message xmlns:e=\"" + Xml.TYPES + "/errors\">" + Xml.esc(f.getMessage())
            + "</e:Message></detail></s:Fault>";
      }
      reply(ex, status, "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + Xml.SOAP + "\"><s:Body>"
          + xml + "</s:Body></s:Envelope>");
    } catch (RuntimeException e) {
      reply(ex, 500, null);
      throw e;
    } finally {
      ex.close();
    }
  }

  /** Checks the envelope and its header, then runs the operation in the Body. */
  private String serve(byte[] body) throws Operations.Fault {
    Document doc;
    try {
      doc = Xml.parse(body);
    } catch (Exception e) {
      throw Operations.schema(e.getMessage());
    }
    Element env = doc.getDocumentElement();
    Element op = Xml.firstElement(Xml.first(env, "Body"));
    if (!Xml.SOAP.equals(env.getNamespaceURI()) || !Xml.local(env).equals("Envelope") || op == null)
      throw Operations.schema("The request is not a SOAP 1.1 envelope with a body.");
    Element header = Xml.first(env, "Header");
    String version = Xml.attr(Xml.first(header, "RequestServerVersion"), "Version");
    if (version != null && !version.matches("Exchange20(07|10|13)(_SP[12])?|Exchange201[56]|V20\\d\\d_\\d\\d_\\d\\d"))
      throw Operations.schema("The 'Version' attribute is invalid - The value '" + version + "' is invalid according to its datatype.");
    // ConnectingSID is read from its first child, whatever kind of id that child holds, and
    // impersonation succeeds only for the connecting user's own name or address. A real server
    // also resolves other mailboxes and checks impersonation rights.
    Element sid = Xml.firstElement(Xml.path(header, "ExchangeImpersonation/ConnectingSID"));
    String as = sid == null ? null : sid.getTextContent().trim();
    if (as != null && !as.equalsIgnoreCase(user) && !as.equalsIgnoreCase(mailbox.address))
      throw new Operations.Fault("ErrorNonExistentMailbox", "The SMTP address has no mailbox associated with it.");
    try {
      return operations.run(op);
    } catch (NumberFormatException e) {
      throw Operations.schema(e.getMessage());
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; )
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static void reply(HttpExchange ex, int status, String text) throws IOException {
    if (text == null) {
      ex.sendResponseHeaders(status, -1);
      return;
    }
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
