package EvriRen;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The rows of a statement run by the SQL service, sent as a result set of the text protocol
 * (COM_QUERY) or of the binary protocol (COM_STMT_EXECUTE). Every column goes as VAR_STRING text.
 */
class ResultSetResponse {

  private final ResultSet rows;
  private final Statement statement;
  private boolean autoClose;

  /** The rows; statement, when not null, is the one-off statement that made them. */
  ResultSetResponse(ResultSet rows, Statement statement) {
    this.rows = rows;
    this.statement = statement;
  }

  /** Closes the rows (and the one-off statement) once they are sent. */
  void setAutoClose(boolean autoClose) {
    this.autoClose = autoClose;
  }

  void write(PacketWriter w, boolean binary) throws IOException, SQLException {
    try {
      ResultSetMetaData md = rows.getMetaData();
      int n = md.getColumnCount();
      w.length(n).end();
      for (int i = 1; i <= n; i++) {
        ResultColumn c = new ResultColumn(md, i);
        new ColumnDescriptor("", c.name, c.name, c.typeName, c.tableName, w.charsetCode, 0, 253, 0, 0).write(w);
      }
      w.eof();
      while (rows.next()) {
        String[] values = new String[n];
        byte[] nulls = new byte[(n + 9) / 8];
        for (int i = 0; i < n; i++) {
          values[i] = rows.getString(i + 1);
          if (values[i] == null) nulls[(i + 2) / 8] |= 1 << ((i + 2) % 8);
        }
        if (binary) w.number(0, 1).bytes(nulls);
        for (String v : values) {
          if (v != null) w.text(v);
          else if (!binary) w.number(0xfb, 1);
        }
        w.end();
      }
      w.eof();
    } finally {
      if (autoClose) {
        rows.close();
        if (statement != null) statement.close();
      }
    }
  }
}
