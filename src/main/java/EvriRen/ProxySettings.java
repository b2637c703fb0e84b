/*
 * Holds the proxy that ProtocolClient reads when connecting; its type picks the branch in
 * openThroughProxy. Setters reject a type outside 0 to 3 and a port outside 0 to 65535, and they
 * turn null strings into "", so callers can call length() without a null check.
 */
package EvriRen;

/**
 * The proxy a ProtocolClient connects through: type 0 none, 1 HTTP tunnel, 2 SOCKS4, 3 SOCKS5.
 */
class ProxySettings {
	private int type;
	private String server = "";
	private int port;
	private String user = "";
	private String password = "";

	int getType() {
		return type;
	}

	void setType(int type) {
		if (type < 0 || type > 3)
			throw new ProtocolException("The Enum value '" + type + "' is invalid.");
		this.type = type;
	}

	String getServer() {
		return server;
	}

	void setServer(String server) {
		this.server = server == null ? "" : server;
	}

	int getPort() {
		return port;
	}

	void setPort(int port) {
		if (port < 0 || port > 65535)
			throw new ProtocolException("Invalid port: " + port);
		this.port = port;
	}

	String getUser() {
		return user;
	}

	void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	String getPassword() {
		return password;
	}

	void setPassword(String password) {
		this.password = password == null ? "" : password;
	}
}
