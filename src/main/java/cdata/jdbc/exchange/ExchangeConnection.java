/*
 * A JDBC connection that checks a runtime key before handing out statements and otherwise relies
 * on BaseConnection and the wrapped InternalConnection. Each statement-creating method reads the
 * "rtk" property, passes it to RuntimeKeyChecker, clears the warnings flag and delegates to
 * StatementFactory. Metadata comes from ExchangeDatabaseMetaData.
 */
package cdata.jdbc.exchange;

import EvriRen.RuntimeKeyChecker;
import EvriRen.StatementFactory;
import EvriRen.BaseConnection;
import EvriRen.InternalConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class ExchangeConnection extends BaseConnection implements Connection {
	
    public ExchangeConnection(InternalConnection ic) {
        super(ic);
    }
    
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Result set options are validated before the key check, so bad options fail without
        // consulting the key.
        checkResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
        InternalConnection internalConnection = this.internalConnection;
        String runtimeKey = internalConnection.getProperty("rtk");
        RuntimeKeyChecker.checkRuntimeKey(13, getClass(), runtimeKey, new int[1]);
        internalConnection.hasWarnings = false;
        return StatementFactory.createStatement(this);
    }
    
    public DatabaseMetaData getMetaData() throws SQLException{
		// Returns a new metadata object on each call.
		return(new ExchangeDatabaseMetaData(this));
	}
    
    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        InternalConnection internalConnection = this.internalConnection;
        String runtimeKey = internalConnection.getProperty("rtk");
    	RuntimeKeyChecker.checkRuntimeKey(13, getClass(), runtimeKey, new int[1]);
        internalConnection.hasWarnings = false;
        // The SQL text is logged at level 5 only after the key check passes; prepareCall follows
        // the same order.
        this.internalConnection.log("PrepareStatement: [" + sql + "]", 5);
        return StatementFactory.prepareStatement(sql, this);
    }
    
    public CallableStatement prepareCall(String sql) throws SQLException {
        InternalConnection internalConnection = this.internalConnection;
        String runtimeKey = internalConnection.getProperty("rtk");
    	RuntimeKeyChecker.checkRuntimeKey(13, getClass(), runtimeKey, new int[1]);
        internalConnection.hasWarnings = false;
        this.internalConnection.log("PrepareCall: [" + sql + "]", 5);
        return StatementFactory.prepareCall(sql, this);
    }
    
}
