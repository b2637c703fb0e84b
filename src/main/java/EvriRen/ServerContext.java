package EvriRen;

import java.util.Properties;

/**
 * The environment of the server the code runs in, as named properties (SERVER_SOFTWARE ...).
 */
class ServerContext {
	private final Properties properties = new Properties();

	public Properties getProperties() {
		return properties;
	}
}
