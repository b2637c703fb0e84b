package EvriRen;

import cdata.jdbc.exchange.ExchangeDriver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** A connection to the EWS stand-in, with statements made behind the licence check. */
abstract class EwsFixture {

  static ewsstub.EwsServer server;
  static BaseConnection connection;

  @BeforeAll
  static void start() throws Exception {
    server = ewsstub.EwsServer.start(0, "alice@localhost", "secret");
    connection = connect("");
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  static BaseConnection connect(String options) throws SQLException {
    return (BaseConnection) new ExchangeDriver().connect("jdbc:exchange:Server=" + server.url()
        + ";User=alice@localhost;Password=secret;" + options, new java.util.Properties());
  }

  /** Runs SQL with its '?' values: the result set, or the update count. */
  static Object run(String sql, Object... values) throws SQLException {
    PreparedStatement st = StatementFactory.prepareStatement(sql, connection);
    for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
    return st.execute() ? st.getResultSet() : (Object) st.getUpdateCount();
  }

  /** One column of every row of a query. */
  static List<String> column(String column, String sql, Object... values) throws SQLException {
    ResultSet rs = (ResultSet) run(sql, values);
    List<String> out = new ArrayList<String>();
    while (rs.next()) out.add(rs.getString(column));
    return out;
  }
}
