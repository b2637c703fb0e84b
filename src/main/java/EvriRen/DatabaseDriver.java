package EvriRen;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database that the driver keeps data in (the cache), opened by a JDBC URL.
 */
public abstract class DatabaseDriver {

	public abstract Connection connect(String url) throws SQLException;

	/** A new driver of the same kind. */
	protected abstract DatabaseDriver createInstance();
}
