package EvriRen;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** One column of a statement's result: its name, the driver's type name and its table. */
class ResultColumn {

  final String name;
  final String typeName;
  final String tableName;

  /** Column i (1-based) of the result described by md. */
  ResultColumn(ResultSetMetaData md, int i) throws SQLException {
    name = md.getColumnLabel(i);
    typeName = md.getColumnTypeName(i);
    tableName = md.getTableName(i);
  }
}
