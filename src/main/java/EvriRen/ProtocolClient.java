/*
 * Opens and manages one client socket to a "name:port" host, either directly or through the proxy
 * in ProxySettings, optionally wrapped in TLS. Settings are kept as text in a table keyed by
 * lowercase name, which some setters validate and getSetting reads. connect parses the host,
 * connects directly or via openThroughProxy, then does the TLS handshake and keeps the output
 * stream. begin, commit, flush and close rely on that connection, and with auto-connect on,
 * ensureConnected opens it on demand. log filters messages by the loglevel setting, passes them to
 * the events, and appends them to the log file when one is set.
 */
package EvriRen;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A client socket to a host given as "name:port", opened directly or through an HTTP tunnel or
 * SOCKS4/SOCKS5 proxy, with TLS when secure. Its settings are kept by name (see getSetting) and its
 * log goes to the ClientEvents it is given and to the log file.
 */
class ProtocolClient {
	private static final int BUFFER_SIZE = 8192;
	private static final String MODULE = "ProtocolClient";

	/**
	 * While true, setHost stores the host without auto-connecting.
	 */
	boolean initializing;

	private final ClientEvents events;
	/**
	 * Every value is stored as text, so getters that return numbers parse it back.
	 */
	private final Hashtable<String, String> settings = new Hashtable<String, String>();
	private final ProxySettings proxy = new ProxySettings();
	private boolean autoConnect;
	private boolean secure;
	private Socket socket;
	private OutputStream out;
	/**
	 * Set by begin and cleared by commit, rollback and disconnect; it does not change what is
	 * written.
	 */
	private boolean inTransaction;

	ProtocolClient(Object owner, ClientEvents events) {
		this.events = events;
		String[] names = { "host", "user", "useragent", "loglevel", "logfile", "firewalltype" };
		for (String name : names)
			settings.put(name, "");
		// The numeric defaults let getFirewallPort and connect parse these values before any
		// setter has run.
		settings.put("firewallport", "0");
		settings.put("timeout", "60");
	}

	void setAutoConnect(boolean value) {
		autoConnect = value;
	}

	/** Sets "name:port"; with auto-connect on, connects to it (not while initializing). */
	void setHost(String value) {
		if (isConnected())
			throw new ProtocolException("Cannot change the host while connected.");
		settings.put("host", value == null ? "" : value);
		// Auto-connect happens only when autoConnect is on, the client is not initializing and the
		// stored host is non-empty.
		if (autoConnect && !initializing && settings.get("host").length() > 0)
			connect(new ConnectOptions());
	}

	String getHost() {
		return settings.get("host");
	}

	void setUser(String value) {
		settings.put("user", value == null ? "" : value);
	}

	void setSecure(boolean value) {
		if (isConnected())
			throw new ProtocolException("Cannot change security while connected.");
		secure = value;
	}

	void setUserAgent(String value) {
		settings.put("useragent", value == null ? "" : value);
	}

	String getUserAgent() {
		return settings.get("useragent");
	}

	/** A number: messages of a higher level are not logged; empty means 1. */
	void setLogLevel(String value) {
		if (value == null)
			value = "";
		// Only an empty value or digits are kept, so log can parse it; for example, "3" logs
		// levels 1 to 3.
		if (value.length() > 0 && !value.matches("\\d+"))
			throw new ProtocolException("Invalid log level: " + value);
		settings.put("loglevel", value);
	}

	String getLogLevel() {
		return settings.get("loglevel");
	}

	void setLogFile(String value) {
		settings.put("logfile", value == null ? "" : value);
	}

	String getLogFile() {
		return settings.get("logfile");
	}

	/** "", NONE, TUNNEL, SOCKS4 or SOCKS5, in any case. */
	void setFirewallType(String value) {
		if (value == null)
			value = "";
		// Matching ignores case but the value is stored uppercased, so "socks5" is kept as
		// "SOCKS5".
		if (value.length() > 0 && !value.matches("(?i)NONE|TUNNEL|SOCKS4|SOCKS5"))
			throw new ProtocolException("Invalid firewall type: " + value);
		settings.put("firewalltype", value.toUpperCase());
	}

	String getFirewallType() {
		return settings.get("firewalltype");
	}

	void setFirewallPort(int value) {
		if (value < 0 || value > 65535)
			throw new ProtocolException("Invalid port: " + value);
		settings.put("firewallport", String.valueOf(value));
	}

	int getFirewallPort() {
		return Integer.parseInt(settings.get("firewallport"));
	}

	/** Seconds for connecting and reading; 0 waits without limit. */
	void setTimeout(int value) {
		if (value < 0)
			throw new ProtocolException("Invalid timeout: " + value);
		settings.put("timeout", String.valueOf(value));
	}

	String getTimeout() {
		return settings.get("timeout");
	}

	int getBufferSize() {
		return BUFFER_SIZE;
	}

	/** A setting by its name, in any case: Host, User, UserAgent, LogLevel, LogFile, FirewallType, FirewallPort, Timeout. */
	String getSetting(String name) {
		// Lowercasing lets "FirewallPort" find "firewallport"; a null or unknown name throws
		// instead of returning null.
		String value = name == null ? null : settings.get(name.toLowerCase());
		if (value == null)
			throw new ProtocolException("Unknown setting: " + name);
		return value;
	}

	ProxySettings getProxySettings() {
		return proxy;
	}

	boolean usesProxy() {
		// A non-zero type with an empty server still connects directly.
		return proxy.getType() != 0 && proxy.getServer().length() > 0;
	}

	boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	void connect(ConnectOptions options) {
		if (isConnected())
			throw new ProtocolException("Already connected.");
		String host = getHost();
		int colon = host.lastIndexOf(':');
		// The port is taken after the last colon, and colon > 0 requires a non-empty name:
		// "server:3306" gives port 3306, while "server:" or ":3306" throws.
		int port = colon > 0 ? parsePort(host.substring(colon + 1)) : -1;
		if (port < 0)
			throw new ProtocolException("The host must be given as name:port, not '" + host + "'.");
		String name = host.substring(0, colon);
		// Seconds become milliseconds; 0 means no limit, both for connect and for reads.
		int timeout = Integer.parseInt(getTimeout()) * 1000;
		Socket s = new Socket();
		try {
			// The read timeout is set before connecting, so the proxy handshake reads time out
			// too.
			s.setSoTimeout(timeout);
			if (usesProxy()) {
				log(2, "Connecting to " + proxy.getServer() + ":" + proxy.getPort() + " (proxy type " + proxy.getType() + ")");
				s.connect(new InetSocketAddress(proxy.getServer(), proxy.getPort()), timeout);
				openThroughProxy(s, name, port);
			} else {
				s.connect(new InetSocketAddress(name, port), timeout);
			}
			if (secure) {
				// TLS is layered over the already-connected (possibly tunnelled) socket and
				// verified against the target name, not the proxy; autoClose true means that
				// closing it closes the underlying socket.
				s = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, name, port, true);
				((SSLSocket) s).startHandshake();
			}
			out = s.getOutputStream();
			// socket is assigned only after every step succeeds, so isConnected stays false on
			// failure, and both catches close the partial socket.
			socket = s;
		} catch (IOException e) {
			closeQuietly(s);
			throw new ProtocolException(1, "Cannot connect to " + host + ": " + e.getMessage());
		} catch (RuntimeException e) {
			closeQuietly(s);
			throw e;
		}
		events.fireInfo(1, "Connected to " + host);
		log(1, "Connected to " + host);
	}

	/** Connects when not connected. */
	void open() {
		if (!isConnected())
			connect(new ConnectOptions());
	}

	/** Flushes what is pending, then disconnects. */
	void close() {
		// flush is skipped when disconnected because it would otherwise auto-connect or throw.
		if (isConnected())
			flush();
		disconnect();
	}

	void begin() {
		ensureConnected();
		if (inTransaction)
			throw new ProtocolException("A transaction is already open.");
		inTransaction = true;
	}

	void commit() {
		if (!inTransaction)
			throw new ProtocolException("No transaction is open.");
		// If the flush throws, the transaction stays open.
		flush();
		inTransaction = false;
	}

	void rollback() {
		if (!inTransaction)
			throw new ProtocolException("No transaction is open.");
		inTransaction = false;
	}

	void flush() {
		ensureConnected();
		try {
			out.flush();
		} catch (IOException e) {
			throw new ProtocolException(1, e.getMessage());
		}
	}

	void disconnect() {
		// The transaction flag is cleared even when there is no socket; events fire only when a
		// socket existed.
		inTransaction = false;
		if (socket == null)
			return;
		closeQuietly(socket);
		socket = null;
		events.fireInfo(2, "Disconnected from " + getHost());
		log(1, "Disconnected from " + getHost());
	}

	private void ensureConnected() {
		if (!isConnected()) {
			if (!autoConnect)
				throw new ProtocolException("Not connected.");
			connect(new ConnectOptions());
		}
	}

	private static int parsePort(String text) {
		// At most five digits keeps parseInt from overflowing; "70000" passes the pattern but
		// returns -1, while "0" is accepted.
		if (!text.matches("\\d{1,5}") || Integer.parseInt(text) > 65535)
			return -1;
		return Integer.parseInt(text);
	}

	private void openThroughProxy(Socket s, String host, int port) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream o = s.getOutputStream();
		byte[] user = proxy.getUser().getBytes(StandardCharsets.UTF_8);
		byte[] password = proxy.getPassword().getBytes(StandardCharsets.UTF_8);
		byte[] name = host.getBytes(StandardCharsets.US_ASCII);
		if (proxy.getType() == 1) {
			// HTTP tunnel: the request adds Basic credentials only when a user is set, a blank
			// line ends the headers, and the response headers are read until an empty line before
			// the status is checked. For example, "HTTP/1.1 200 Connection established" passes.
			String request = "CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n";
			if (user.length > 0)
				request += "Proxy-Authorization: Basic " + CodecUtil.toText(CodecUtil.encode(
						CodecUtil.toBytes(proxy.getUser() + ":" + proxy.getPassword()), false)) + "\r\n";
			o.write((request + "\r\n").getBytes(StandardCharsets.US_ASCII));
			o.flush();
			String status = readLine(in);
			log(3, "Proxy: " + status);
			while (readLine(in).length() > 0) {
			}
			if (!status.matches("HTTP/\\d\\.\\d 2\\d\\d.*"))
				throw new ProtocolException(2, "The proxy refused the tunnel: " + status);
		} else if (proxy.getType() == 2) {
			o.write(new byte[] { 4, 1, (byte) (port >> 8), (byte) port, 0, 0, 0, 1 });
			o.write(user);
			o.write(0);
			o.write(name);
			o.write(0);
			o.flush();
			byte[] reply = readFully(in, 8);
			if (reply[1] != 90)
				throw new ProtocolException(2, "The SOCKS4 proxy refused the connection: " + (reply[1] & 0xFF));
		} else {
			// SOCKS5 greeting: it offers no authentication (0), plus username/password (2) when a
			// user is set; the proxy's chosen method decides whether the length-prefixed
			// credential exchange runs.
			o.write(user.length > 0 ? new byte[] { 5, 2, 0, 2 } : new byte[] { 5, 1, 0 });
			o.flush();
			int method = readFully(in, 2)[1] & 0xFF;
			if (method == 2) {
				o.write(1);
				o.write(user.length);
				o.write(user);
				o.write(password.length);
				o.write(password);
				o.flush();
				if (readFully(in, 2)[1] != 0)
					throw new ProtocolException(2, "The SOCKS5 proxy refused the credentials.");
			} else if (method != 0) {
				throw new ProtocolException(2, "The SOCKS5 proxy accepts none of the offered methods.");
			}
			// Connect request with address type 3, a length-prefixed host name and a big-endian
			// port; 443 is sent as bytes 1 and 187.
			o.write(new byte[] { 5, 1, 0, 3, (byte) name.length });
			o.write(name);
			o.write(new byte[] { (byte) (port >> 8), (byte) port });
			o.flush();
			byte[] reply = readFully(in, 4);
			if (reply[1] != 0)
				throw new ProtocolException(2, "The SOCKS5 proxy refused the connection: " + reply[1]);
			// Bound-address length depends on the type: 4 bytes for IPv4, 16 for IPv6, otherwise a
			// length byte. That address and 2 port bytes are then discarded, so the stream is left
			// at the tunnelled data.
			int length = reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : (readFully(in, 1)[0] & 0xFF);
			readFully(in, length + 2);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		// Reads up to LF and drops CR, so "200 OK\r\n" becomes "200 OK"; end of stream before LF
		// throws.
		while ((c = in.read()) != '\n') {
			if (c < 0)
				throw new IOException("The proxy closed the connection.");
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		// read may return fewer bytes than asked, so it loops until length bytes arrive or the
		// stream ends.
		for (int n = 0; n < length;) {
			int r = in.read(data, n, length - n);
			if (r < 0)
				throw new IOException("The proxy closed the connection.");
			n += r;
		}
		return data;
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private void log(int level, String message) {
		String text = getLogLevel();
		// An empty level means 1; with loglevel "2", level-3 proxy status lines are dropped.
		if (level > (text.length() == 0 ? 1 : Integer.parseInt(text)))
			return;
		events.fireLog(MODULE, level, message);
		if (getLogFile().length() > 0) {
			// The file is opened in append mode for each message and closed after it; a write
			// failure is reported via fireDebug, not thrown.
			try (Writer w = new FileWriter(getLogFile(), true)) {
				w.write(MODULE + " [" + level + "] " + message + System.lineSeparator());
			} catch (IOException e) {
				events.fireDebug(0, "Cannot write the log file: " + e.getMessage());
			}
		}
	}
}
