/*
 * Implements PreparedStatement on top of SqlStatement. The SQL is parsed once, and the parser's
 * parameter list drives index checks. Setters convert each value and store it by name in an
 * ordered map, and execute hands the query plus those entries to the inherited run. Batch rows are
 * snapshots of that map, restored one at a time before each update. Streams, readers, LOBs and
 * URLs are read fully into text or bytes before binding.
 */
package EvriRen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The driver's PreparedStatement: SQL parsed once, run with the values bound to its '?' markers. */
public class SqlPreparedStatement extends SqlStatement implements PreparedStatement {

  final SqlQuery query;
  /**
   * Positional values are keyed "1", "2" and so on. Insertion order is kept, and values are sent
   * in that order.
   */
  final Map<String, Object> values = new LinkedHashMap<String, Object>();
  private final List<Map<String, Object>> batch = new ArrayList<Map<String, Object>>();

  /**
   * A syntax error surfaces here, before any value can be bound.
   */
  SqlPreparedStatement(String sql, BaseConnection connection) throws SQLException {
    super(connection);
    query = SqlParser.parse(sql);
  }

  /** Binds a value; dates become ISO-8601 text and bytes Base64 text, as the server reads them. */
  void bind(String name, Object value) throws SQLException {
    checkOpen();
    // Order matters: java.sql.Date is tested before java.util.Date, so a date keeps its yyyy-mm-dd
    // text. A Timestamp, being a java.util.Date, becomes an ISO-8601 instant string in UTC.
    if (value instanceof byte[]) value = java.util.Base64.getEncoder().encodeToString((byte[]) value);
    if (value instanceof Date) value = value.toString();
    if (value instanceof java.util.Date) value = ((java.util.Date) value).toInstant().toString();
    values.put(name, value);
  }

  private void set(int index, Object value) throws SQLException {
    int count = 0;
    // Only parameters whose text starts with a digit count as positional, so with markers "1", "2"
    // and "@x" the valid indexes are 1 and 2.
    for (ValueExpression v : query.parameters) count += Character.isDigit(v.text.charAt(0)) ? 1 : 0;
    if (index < 1 || index > count) throw new SqlException("Parameter index [" + index + "] is out of range (1 to " + count + ").");
    bind(String.valueOf(index), value);
  }

  /**
   * Fails if any positional parameter has no value, then returns every bound entry in binding
   * order, including names not in the parsed list. Named parameters are not checked for a value.
   */
  List<ParamValue> params() throws SQLException {
    List<ParamValue> params = new ArrayList<ParamValue>();
    for (ValueExpression v : query.parameters) {
      if (!values.containsKey(v.text) && Character.isDigit(v.text.charAt(0))) {
        throw new SqlException("No value is set for the parameter [" + v.text + "].");
      }
    }
    for (Map.Entry<String, Object> e : values.entrySet()) params.add(new ParamValue(e.getKey(), e.getValue()));
    return params;
  }

  public boolean execute() throws SQLException { return run(query, params()); }

  public ResultSet executeQuery() throws SQLException {
    // The statement runs before its kind is checked, so a mismatch is reported after it has
    // already executed.
    if (!execute()) throw new SqlException("The statement does not return a result set.");
    return getResultSet();
  }

  public int executeUpdate() throws SQLException {
    if (execute()) throw new SqlException("The statement returns a result set; use executeQuery.");
    return getUpdateCount();
  }

  public void setNull(int i, int sqlType) throws SQLException { set(i, null); }
  public void setBoolean(int i, boolean x) throws SQLException { set(i, x); }
  public void setByte(int i, byte x) throws SQLException { set(i, x); }
  public void setShort(int i, short x) throws SQLException { set(i, x); }
  public void setInt(int i, int x) throws SQLException { set(i, x); }
  public void setLong(int i, long x) throws SQLException { set(i, x); }
  public void setFloat(int i, float x) throws SQLException { set(i, x); }
  public void setDouble(int i, double x) throws SQLException { set(i, x); }
  public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x); }
  public void setString(int i, String x) throws SQLException { set(i, x); }
  public void setBytes(int i, byte[] x) throws SQLException { set(i, x); }
  public void setDate(int i, Date x) throws SQLException { set(i, x); }
  /**
   * Time is turned into text here because, as a java.util.Date subclass, bind would otherwise make
   * it a full instant.
   */
  public void setTime(int i, Time x) throws SQLException { set(i, x == null ? null : x.toString()); }
  public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, x); }
  public void setAsciiStream(int i, InputStream x, int length) throws SQLException { setBinaryStream(i, x); }
  public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { setBinaryStream(i, x); }
  public void setBinaryStream(int i, InputStream x, int length) throws SQLException { setBinaryStream(i, x); }
  public void clearParameters() { values.clear(); }
  public void setObject(int i, Object x, int targetSqlType) throws SQLException { set(i, x); }
  public void setObject(int i, Object x) throws SQLException { set(i, x); }
  /**
   * Copies the current values, so later setter calls leave queued rows unchanged.
   */
  public void addBatch() { batch.add(new LinkedHashMap<String, Object>(values)); }
  /**
   * Clears both the parameter rows kept here and the inherited batch.
   */
  public void clearBatch() { batch.clear(); super.clearBatch(); }

  /**
   * Each row replaces values before executeUpdate. A failure stops the loop and leaves the batch
   * queued; on success values holds the last row.
   */
  public int[] executeBatch() throws SQLException {
    int[] counts = new int[batch.size()];
    for (int i = 0; i < counts.length; i++) {
      values.clear();
      values.putAll(batch.get(i));
      counts[i] = executeUpdate();
    }
    batch.clear();
    return counts;
  }

  public void setCharacterStream(int i, Reader x, int length) throws SQLException { setCharacterStream(i, x); }
  public void setRef(int i, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("REF values are not supported."); }
  /**
   * Reads the whole LOB from position 1, with its length cast to int.
   */
  public void setBlob(int i, Blob x) throws SQLException { setBytes(i, x == null ? null : x.getBytes(1, (int) x.length())); }
  public void setClob(int i, Clob x) throws SQLException { set(i, x == null ? null : x.getSubString(1, (int) x.length())); }
  public void setArray(int i, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("ARRAY values are not supported."); }

  /**
   * Only a SELECT yields metadata and other kinds return null. The SELECT is run through the
   * executor in a reduced form with no parameter values.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    if (!"SELECT".equals(query.type)) return null;
    return executor.select(limitOne(), new ArrayList<ParamValue>(), this).getMetaData();
  }

  /**
   * Copies the type and table, shares the same field list and sets limit 0. Condition, ordering
   * and offset are left out, so no parameter values are needed.
   */
  private SqlQuery limitOne() {
    SqlQuery q = new SqlQuery();
    q.type = query.type;
    q.table = query.table;
    q.clause.fields = query.clause.fields;
    q.limit = 0;
    return q;
  }

  /**
   * The calendar argument is not used.
   */
  public void setDate(int i, Date x, Calendar cal) throws SQLException { setDate(i, x); }
  public void setTime(int i, Time x, Calendar cal) throws SQLException { setTime(i, x); }
  public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { setTimestamp(i, x); }
  public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, null); }
  public void setURL(int i, URL x) throws SQLException { set(i, x == null ? null : x.toString()); }
  public ParameterMetaData getParameterMetaData() throws SQLException { return executor.parameterMetaData(query); }
  public void setRowId(int i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("ROWID values are not supported."); }
  public void setNString(int i, String x) throws SQLException { set(i, x); }
  public void setNCharacterStream(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x); }
  public void setNClob(int i, NClob x) throws SQLException { setClob(i, x); }
  public void setClob(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x); }
  public void setBlob(int i, InputStream x, long length) throws SQLException { setBinaryStream(i, x); }
  public void setNClob(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x); }
  public void setSQLXML(int i, SQLXML x) throws SQLException { set(i, x == null ? null : x.getString()); }
  public void setObject(int i, Object x, int targetSqlType, int scaleOrLength) throws SQLException { set(i, x); }
  public void setAsciiStream(int i, InputStream x, long length) throws SQLException { setBinaryStream(i, x); }
  public void setBinaryStream(int i, InputStream x, long length) throws SQLException { setBinaryStream(i, x); }
  public void setCharacterStream(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x); }
  public void setAsciiStream(int i, InputStream x) throws SQLException { setBinaryStream(i, x); }

  /**
   * Reads until read returns no more bytes, then binds the bytes decoded as UTF-8 text rather than
   * as Base64, or null for a null stream. An IOException is rethrown as SqlException with only its
   * message.
   */
  public void setBinaryStream(int i, InputStream x) throws SQLException {
    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int k; x != null && (k = x.read(buf)) > 0;) b.write(buf, 0, k);
      set(i, x == null ? null : new String(b.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      throw new SqlException(e.getMessage());
    }
  }

  /**
   * Works like setBinaryStream, collecting characters straight into a string with no decoding
   * step.
   */
  public void setCharacterStream(int i, Reader x) throws SQLException {
    try {
      StringBuilder b = new StringBuilder();
      char[] buf = new char[4096];
      for (int k; x != null && (k = x.read(buf)) > 0;) b.append(buf, 0, k);
      set(i, x == null ? null : b.toString());
    } catch (java.io.IOException e) {
      throw new SqlException(e.getMessage());
    }
  }

  public void setNCharacterStream(int i, Reader x) throws SQLException { setCharacterStream(i, x); }
  public void setClob(int i, Reader x) throws SQLException { setCharacterStream(i, x); }
  public void setBlob(int i, InputStream x) throws SQLException { setBinaryStream(i, x); }
  public void setNClob(int i, Reader x) throws SQLException { setCharacterStream(i, x); }
}
