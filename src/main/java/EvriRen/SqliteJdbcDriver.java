package EvriRen;

/**	
 * JDBC Driver for opening connection to SQLite databases.
 */
class SqliteJdbcDriver extends JdbcDriverWrapper {

	/** Creates a new instance of SqliteJdbcDriver */
	public SqliteJdbcDriver() {
	}

	/**
	 * Return the driver classname of the specific JDBC driver
	 * 
	 * @return the driver classname
	 */
	@Override
	public String getDriverClassName() {
		return DRIVER_CLASS_NAME;
	}
	
	/**
	 * Creates a new instance of this driver.
	 */	 
	@Override
	protected DatabaseDriver createInstance() {
		return new SqliteJdbcDriver();
	}

	/** Classname of the JDBC driver that is wrapped */
	public static final String DRIVER_CLASS_NAME = "org.sqlite.JDBC";
}
