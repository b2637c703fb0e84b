package EvriRen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where a connector's description lives: a properties file read for each configuration asked.
 */
class ConnectorContext {
	private final File descriptionFile;

	ConnectorContext(File descriptionFile) {
		this.descriptionFile = descriptionFile;
	}

	/** Reads the description; a description without a product is refused. */
	Object getConfig(String connectionString) throws IOException, ServiceException {
		Properties description = new Properties();
		try (InputStream in = new FileInputStream(descriptionFile)) {
			description.load(in);
		}
		if (description.getProperty("product", "").length() == 0)
			throw new ServiceException("rsb:connector", "The connector description " + descriptionFile + " names no product.");
		return new ConnectorConfig(description);
	}
}
