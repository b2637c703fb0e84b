/*
 * Wraps a ProtocolClient and exposes its host, user, proxy, firewall, logging and timeout
 * settings, plus connect, transaction and flush calls. The constructor passes this object to the
 * client as both constructor arguments and applies defaults. Getters read straight from the
 * client. Setters and actions catch the checked ProtocolException and rethrow it as
 * UncheckedProtocolException. Log, info and debug events are passed on to an optional LogSink and
 * are dropped when none is set. Proxy types 0 to 3 map to the names NONE, TUNNEL, SOCKS4 and
 * SOCKS5 in both directions.
 */
package EvriRen;

public class ExchangeProxyConfig implements ClientEvents{
	/**
	 * Assigned once in the constructor and never replaced afterwards.
	 */
	private ProtocolClient client;
	/**
	 * May be null; each fire method checks for null before forwarding.
	 */
	private LogSink listener;

	/**
	 * Leaves listener null, so events are dropped until setListener is called.
	 */
	public ExchangeProxyConfig() {
		this(null);
	}

	public ExchangeProxyConfig(LogSink listener) {
		this.listener = listener;

		try {
			client = new ProtocolClient(this, this);
			// initializing stays true while the defaults are applied below and is cleared
			// afterwards.
			client.initializing = true;
			client.setAutoConnect(false);
			client.setHost("");
			client.setUserAgent("");
			client.setLogLevel("");
			client.setFirewallType("");
			client.setTimeout(60);
		} catch (ProtocolException e) {
			
		}
		
		// Reached even when a default setter threw, because the empty catch block swallows that
		// exception.
		client.initializing = false;
	}

	public void setListener(LogSink listener) {
		this.listener = listener;
	}

	public String getHost() {
		return client.getHost();
	}

	/**
	 * Like every setter and action here, turns the checked exception into an unchecked one so
	 * callers need no throws clause.
	 */
	public void setHost(String value) {
		try {
			client.setHost(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public void setUser(String value) {
		try {
			client.setUser(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void setSecure(boolean value) {
		try {
			client.setSecure(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public void connect() {
		try {
			client.connect(new ConnectOptions());
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	/**
	 * Returns the raw number; getProxyTypeName turns it into a name.
	 */
	public int getProxyType() {
		return client.getProxySettings().getType();
	}

	/**
	 * Example: 3 gives "SOCKS5". Any value outside 0 to 3, such as 4, throws a ProtocolException
	 * that is caught at once and rethrown unchecked.
	 */
	public String getProxyTypeName() {
		try {
			int type = getProxyType();
			switch (type) {
			case 0:
				return "NONE";
			case 1:
				return "TUNNEL";
			case 2:
				return "SOCKS4";
			case 3:
				return "SOCKS5";
			default:
				throw new ProtocolException("The Enum value '" + type + "' is invalid.");
			}
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public void setProxyType(int value) {
		try {
			client.getProxySettings().setType(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	/**
	 * The name is matched in any case, so "socks4" sets type 2. Null or an unknown name is
	 * rejected with an unchecked exception.
	 */
	public void setProxyTypeName(String value) {
		try {
			if (value == null)
				throw new ProtocolException("The Enum string value can't be null.");

			if (value.equalsIgnoreCase("NONE"))
				setProxyType(0);
			else if (value.equalsIgnoreCase("TUNNEL"))
				setProxyType(1);
			else if (value.equalsIgnoreCase("SOCKS4"))
				setProxyType(2);
			else if (value.equalsIgnoreCase("SOCKS5"))
				setProxyType(3);
			else
				throw new ProtocolException("The Enum string value '" + value + "' is invalid.");
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public String getProxyServer() {
		return client.getProxySettings().getServer();
	}

	public void setProxyServer(String value) {
		try {
			client.getProxySettings().setServer(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public String getProxyUser() {
		return client.getProxySettings().getUser();
	}

	public void setProxyUser(String value) {
		try {
			client.getProxySettings().setUser(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public int getProxyPort() {
		return client.getProxySettings().getPort();
	}

	public void setProxyPort(int value) {
		try {
			client.getProxySettings().setPort(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public String getProxyPassword() {
		return client.getProxySettings().getPassword();
	}

	public void setProxyPassword(String value) {
		try {
			client.getProxySettings().setPassword(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	/**
	 * Answered by the client; it does not look at the proxy type number.
	 */
	public boolean isUseProxy() {
		return client.usesProxy();
	}

	public String getUserAgent() {
		return client.getUserAgent();
	}

	/**
	 * The client returns the timeout as a String, although setTimeout takes an int.
	 */
	public String getTimeout() {
		return client.getTimeout();
	}

	public void setLogFile(String value) {
		try {
			client.setLogFile(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public String getLogFile() {
		return client.getLogFile();
	}

	public void setUserAgent(String value) {
		try {
			client.setUserAgent(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public String getLogLevel() {
		return client.getLogLevel();
	}

	public void setLogLevel(String value) {
		try {
			client.setLogLevel(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public String getFirewallType() {
		return client.getFirewallType();
	}

	public void setFirewallType(String value) {
		try {
			client.setFirewallType(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public int getFirewallPort() {
		return client.getFirewallPort();
	}

	public void setFirewallPort(int value) {
		try {
			client.setFirewallPort(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public int getBufferSize() {
		return client.getBufferSize();
	}

	public void setTimeout(int value) {
		try {
			client.setTimeout(value);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public String getSetting(String name) {
		try {
			return client.getSetting(name);
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public void open() {
		try {
			client.open();
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public void close() {
		try {
			client.close();
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	/**
	 * begin, commit and rollback go straight to the client; this class adds no state or order
	 * checks around them.
	 */
	public void begin() {
		try {
			client.begin();
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public void commit() {
		try {
			client.commit();
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public void rollback() {
		try {
			client.rollback();
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	public void flush() {
		try {
			client.flush();
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	/**
	 * The only method here that checks client for null before using it.
	 */
	public void disconnect() {
		try {
			if (client != null)
				client.disconnect();
		} catch (ProtocolException cause) {
			throw new UncheckedProtocolException(cause);
		}
	}

	/**
	 * Passes module, level and message to LogSink.log unchanged.
	 */
	public void fireLog(String module, int logLevel, String message) {
		if (listener != null)
			listener.log(module, logLevel, message);
	}
	
	/**
	 * Info events go to LogSink.logInfo and debug events to logEvent.
	 */
	public void fireInfo(int eid, String msg) {
		if (listener != null)
			listener.logInfo(eid, msg);
		
	}

	public void fireDebug(int eid, String msg) {
		if (listener != null)
			listener.logEvent(eid, msg);
	}
}
