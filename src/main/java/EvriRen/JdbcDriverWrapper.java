package EvriRen;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A database reached through an outside JDBC driver, loaded by its class name from the class path.
 */
public abstract class JdbcDriverWrapper extends DatabaseDriver {

	public abstract String getDriverClassName();

	/** The driver of the JDBC class named, or SQLite's when the name is empty. */
	public static DatabaseDriver forClass(final String className) {
		if (className.length() == 0) {
			return new SqliteJdbcDriver();
		}
		return new JdbcDriverWrapper() {
			@Override
			public String getDriverClassName() {
				return className;
			}

			@Override
			protected DatabaseDriver createInstance() {
				return forClass(className);
			}
		};
	}

	@Override
	public Connection connect(String url) throws SQLException {
		try {
			Class.forName(getDriverClassName());
		} catch (ClassNotFoundException e) {
			throw new SQLException("The JDBC driver [" + getDriverClassName() + "] is not on the class path.");
		}
		return DriverManager.getConnection(url);
	}
}
