/*
 * Reports a fixed product name and fixed driver version values, leaving all other metadata to
 * BaseDatabaseMetaData.
 */
package cdata.jdbc.exchange;

import EvriRen.BaseDatabaseMetaData;
import EvriRen.BaseConnection;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class ExchangeDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {
    
    public ExchangeDatabaseMetaData(BaseConnection connection) {
        super(connection);
    }

    public java.lang.String getDatabaseProductName() throws SQLException {
        return "CData JDBC Driver for Exchange 2015";
    }
    
    public java.lang.String getDatabaseProductVersion() throws SQLException {
        return "15.0.5816";
    }
    
    /**
     * The major version 15 and minor version 0 match the "15.0" string returned by
     * getDriverVersion.
     */
    public int getDriverMajorVersion() {
        return 15;
    }

    public int getDriverMinorVersion() {
        return 0;
    }
	
    public java.lang.String getDriverVersion() throws SQLException {
        return "15.0";
    }
    
}
