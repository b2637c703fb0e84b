package EvriRen;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** A statement prepared on the driver's connection for the SQL service: its parameters and result columns. */
class PreparedQuery {

  final PreparedStatement statement;
  final List<ResultColumn> columns = new ArrayList<ResultColumn>();
  private final List<String> parameters = new ArrayList<String>();

  PreparedQuery(PreparedStatement statement) throws SQLException {
    this.statement = statement;
    ParameterMetaData pmd = statement.getParameterMetaData();
    for (int i = 1; i <= pmd.getParameterCount(); i++) parameters.add(pmd.getParameterTypeName(i));
    ResultSetMetaData md = statement.getMetaData();
    for (int i = 1; md != null && i <= md.getColumnCount(); i++) columns.add(new ResultColumn(md, i));
  }

  /** The statement's parameters, by type name. */
  List<String> getParameters() {
    return parameters;
  }
}
