package EvriRen;

import java.util.Properties;

/**
 * A connector's description properties (company, product, version ...), from which the
 * information for a connection string is built.
 */
class ConnectorConfig {
	private final Properties description;

	ConnectorConfig(Properties description) {
		this.description = description;
	}

	/** The information of the description; its configuration is the connection string. */
	ConnectorInfo getInfo(String connectionString) {
		ConnectorInfo info = new ConnectorInfo();
		info.company = description.getProperty("company", "");
		info.configuration = connectionString;
		info.copyright = description.getProperty("copyright", "");
		info.description = description.getProperty("description", "");
		info.product = description.getProperty("product", "");
		info.title = description.getProperty("title", "");
		info.version = description.getProperty("version", "");
		info.platforms = description.getProperty("platforms", "");
		info.jarPath = description.getProperty("jarPath", "");
		info.keywords = description.getProperty("keywords", "");
		info.url = description.getProperty("url");
		return info;
	}
}
