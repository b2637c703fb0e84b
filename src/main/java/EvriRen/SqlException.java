package EvriRen;

import java.sql.SQLException;

/** The driver's JDBC error: a SQLException carrying the message of the failure. */
public class SqlException extends SQLException {

  public SqlException(String message) {
    super(message);
  }
}
