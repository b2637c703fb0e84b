/*
 * Builds the driver's JDBC objects, each by wrapping what it is given: the connection over an
 * InternalConnection, and plain, prepared and callable statements that take the SQL and the owning
 * connection.
 */
package EvriRen;

import cdata.jdbc.exchange.ExchangeConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/** Makes the driver's JDBC objects: the connection over an InternalConnection, and its statements. */
public class StatementFactory {

  public static Connection createConnection(InternalConnection ic) {
    return new ExchangeConnection(ic);
  }

  public static Statement createStatement(BaseConnection connection) throws SQLException {
    return new SqlStatement(connection);
  }

  public static PreparedStatement prepareStatement(String sql, BaseConnection connection) throws SQLException {
    return new SqlPreparedStatement(sql, connection);
  }

  /**
   * Stored-procedure calls are prepared with their SQL text, as prepared statements are.
   */
  public static CallableStatement prepareCall(String sql, BaseConnection connection) throws SQLException {
    return new SqlCallableStatement(sql, connection);
  }
}
