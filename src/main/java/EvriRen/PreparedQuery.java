package EvriRen;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A statement prepared on the driver's connection for the SQL service: its parameters and result columns. */
class PreparedQuery {

  final PreparedStatement statement;
  final List<ResultColumn> columns = new ArrayList<ResultColumn>();
  private final int parameterCount;

  PreparedQuery(PreparedStatement statement) throws SQLException {
    this.statement = statement;
    parameterCount = statement.getParameterMetaData().getParameterCount();
    ResultSetMetaData md = statement.getMetaData();
    for (int i = 1; md != null && i <= md.getColumnCount(); i++) columns.add(new ResultColumn(md, i));
  }

  /** The statement's parameter markers. */
  List<String> getParameters() {
    return Collections.nCopies(parameterCount, "?");
  }
}
