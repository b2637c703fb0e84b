package EvriRen;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One client's session with the SQL service: the handshake and login of the MySQL client/server
 * protocol, then the client's requests, each run on the driver's own connection and answered.
 */
class QueryConnection implements Runnable {

  /** LONG_PASSWORD, LONG_FLAG, CONNECT_WITH_DB, PROTOCOL_41, TRANSACTIONS, SECURE_CONNECTION,
   * MULTI_RESULTS, PS_MULTI_RESULTS, PLUGIN_AUTH, CONNECT_ATTRS, PLUGIN_AUTH_LENENC_CLIENT_DATA. */
  private static final int CAPABILITIES = 0x1 | 0x4 | 0x8 | 0x200 | 0x2000 | 0x8000 | 0x20000 | 0x40000
      | 0x80000 | 0x100000 | 0x200000;
  private static final String AUTH_PLUGIN = "mysql_native_password";
  private static final AtomicInteger sessions = new AtomicInteger();

  private final Socket socket;
  private final DataInputStream in;
  private final PacketWriter out;
  private final String connectionString;
  private final String user;
  private final String password;
  private final Map<Integer, ServerStatement> statements = new HashMap<Integer, ServerStatement>();
  private BaseConnection connection;
  private int lastHandle;

  /** A session on socket; user null accepts every login, else the login must give user and password. */
  QueryConnection(Socket socket, String connectionString, String user, String password) throws IOException {
    this.socket = socket;
    this.in = new DataInputStream(socket.getInputStream());
    this.out = new PacketWriter(new BufferedOutputStream(socket.getOutputStream()));
    this.connectionString = connectionString;
    this.user = user;
    this.password = password;
  }

  public void run() {
    try {
      if (login()) {
        for (RequestData r; (r = readPacket()) != null; ) {
          RequestType type = RequestType.of(r.readInt(1));
          if (type == RequestType.QUIT) break;
          try {
            send(type, r);
          } catch (QueryException e) {
            out.error(e.code, e.getMessage());
          } catch (RuntimeException e) {
            out.error(-1, ErrorFormatter.format(e));
          }
          out.flush();
        }
      }
    } catch (IOException e) {
      // the client has gone
    } finally {
      try {
        for (ServerStatement s : statements.values()) s.close();
        if (connection != null) connection.close();
        socket.close();
      } catch (Exception e) {
        // nothing more to release
      }
    }
  }

  private RequestData readPacket() throws IOException {
    byte[] header = new byte[4];
    try {
      in.readFully(header);
    } catch (EOFException e) {
      return null;
    }
    byte[] payload = new byte[(header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16];
    in.readFully(payload);
    out.sequence = (header[3] & 0xff) + 1;
    return new RequestData(payload, 0);
  }

  /** The handshake; opens the driver's connection for a client that logs in. */
  private boolean login() throws IOException {
    byte[] scramble = new byte[20];
    SecureRandom random = new SecureRandom();
    for (int i = 0; i < scramble.length; i++) scramble[i] = (byte) (1 + random.nextInt(127));
    out.number(10, 1).zeroEnded("5.7.0").number(sessions.incrementAndGet(), 4).bytes(Arrays.copyOf(scramble, 8));
    out.number(0, 1).number(CAPABILITIES, 2).number(out.charsetCode, 1).number(PacketWriter.STATUS, 2);
    out.number(CAPABILITIES >>> 16, 2).number(scramble.length + 1, 1).bytes(new byte[10]);
    out.bytes(Arrays.copyOfRange(scramble, 8, 20)).number(0, 1).zeroEnded(AUTH_PLUGIN).end();
    out.flush();
    RequestData r = readPacket();
    if (r == null) return false;
    int caps = r.readInt(4);
    r.readInt(4);
    out.charsetCode = r.readInt(1);
    out.charset = TextDecoder.charset(out.charsetCode);
    r.readBytes(23);
    String name = TextDecoder.decode(r.readZeroEnded(), out.charsetCode);
    byte[] auth = (caps & 0x200000) != 0 ? r.readLengthBytes()
        : (caps & 0x8000) != 0 ? r.readBytes(r.readInt(1)) : r.readZeroEnded();
    try {
      if (user != null && !(user.equals(name) && Arrays.equals(auth, nativePassword(password, scramble)))) {
        throw new QueryException(1045, "Access denied for user '" + name + "'");
      }
      connection = open();
      out.ok(0);
    } catch (QueryException e) {
      out.error(e.code, e.getMessage());
    }
    out.flush();
    return connection != null;
  }

  /** The driver's connection (with the driver's defaults), opened from the service's connection string. */
  private BaseConnection open() throws QueryException {
    try {
      return (BaseConnection) DriverManager.getConnection("jdbc:exchange:" + connectionString);
    } catch (SQLException e) {
      throw new QueryException(2, ErrorFormatter.format(e));
    }
  }

  /** mysql_native_password: SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))); empty for no password. */
  static byte[] nativePassword(String password, byte[] scramble) {
    if (password.length() == 0) return new byte[0];
    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      byte[] hash = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
      byte[] stage2 = sha1.digest(hash);
      sha1.update(scramble);
      byte[] mask = sha1.digest(stage2);
      for (int i = 0; i < hash.length; i++) hash[i] ^= mask[i];
      return hash;
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Runs one request of the client, read past its command byte, and writes its reply. */
  void send(RequestType type, RequestData data) throws QueryException {
    if (type == null) throw new QueryException(1047, "Unknown command");
    try {
      switch (type) {
        case PING: case INIT_DB:
          out.ok(0);
          break;
        case QUERY:
          String text = TextDecoder.decode(data.readRest(), out.charsetCode);
          // A client's session settings (SET NAMES ...): the driver's connection has none to change.
          if ("SET".equals(new SqlCommand(text, null).getCommandType())) out.ok(0);
          else reply(execute(null, text, new ArrayList(), 0), false);
          break;
        case STMT_PREPARE:
          String sql = TextDecoder.decode(data.readRest(), out.charsetCode);
          ServerStatement s = new ServerStatement(this);
          SqlCommand command = new SqlCommand(sql, new PreparedQuery(StatementFactory.prepareStatement(sql, connection)));
          PrepareResponse response = (PrepareResponse) s.prepare(command, out.charsetCode);
          statements.put(lastHandle = s.getHandle(), s);
          response.write(out);
          break;
        case STMT_EXECUTE:
          reply(statement(data).execute(data, out.charsetCode), true);
          break;
        case STMT_SEND_LONG_DATA:
          // No reply, not even an error: chunks for a handle unknown here are dropped.
          ServerStatement target = statements.get(handle(data));
          if (target != null) target.appendParamData(data.readInt(2), data.readRest());
          break;
        case STMT_CLOSE:
          ServerStatement closed = statements.remove(handle(data));
          if (closed != null) closed.close();
          break;
        case STMT_RESET:
          statement(data).clearParamData();
          out.ok(0);
          break;
      }
    } catch (IOException e) {
      throw new QueryException(-1, ErrorFormatter.format(e));
    } catch (SQLException e) {
      throw new QueryException(2, ErrorFormatter.format(e));
    }
  }

  /** The statement handle that the request gives next; -1 names the one prepared last. */
  private int handle(RequestData data) {
    int handle = data.readInt(4);
    return handle == -1 ? lastHandle : handle;
  }

  private ServerStatement statement(RequestData data) throws QueryException {
    int handle = handle(data);
    ServerStatement s = statements.get(handle);
    if (s == null) throw new QueryException(1243, "Unknown prepared statement handler (" + handle + ")");
    return s;
  }

  private void reply(Object result, boolean binary) throws IOException, SQLException {
    if (result instanceof ResultSetResponse) {
      ((ResultSetResponse) result).write(out, binary);
    } else {
      out.ok(Math.max(0, ((Number) result).longValue()));
    }
  }

  /**
   * Runs a statement on the driver's connection: the prepared query with the parameters, or with no
   * query the text as a one-off statement. Gives the rows, or the update count.
   */
  Object execute(PreparedQuery query, String text, ArrayList parameters, int timeout) throws QueryException {
    Statement st = null;
    try {
      boolean rows;
      if (query == null) {
        st = StatementFactory.createStatement(connection);
        st.setQueryTimeout(timeout);
        rows = st.execute(text);
      } else {
        for (Object p : parameters) {
          NamedParameter np = (NamedParameter) p;
          query.statement.setObject(Integer.parseInt(np.name), np.value);
        }
        query.statement.setQueryTimeout(timeout);
        rows = query.statement.execute();
      }
      Statement ran = query == null ? st : query.statement;
      if (rows) {
        ResultSetResponse r = new ResultSetResponse(ran.getResultSet(), st);
        if (query == null) r.setAutoClose(true);
        st = null;
        return r;
      }
      return ran.getUpdateCount();
    } catch (SQLException e) {
      throw new QueryException(2, ErrorFormatter.format(e));
    } finally {
      if (st != null) {
        try {
          st.close();
        } catch (SQLException e) {
          // the statement's result is already taken
        }
      }
    }
  }
}
