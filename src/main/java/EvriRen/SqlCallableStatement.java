/*
 * Runs a stored-procedure call and serves its results through the JDBC callable interface. Inputs
 * are bound by position through the inherited setters, or by name as parameters prefixed with "@".
 * Outputs are read from the first row of the result set that the run produces. run() captures that
 * row, out() guards each read, and column() turns a positional index into the column name that the
 * parameter metadata gives it. Out-parameter registration is accepted but ignored, and any
 * procedure input that needs a stream, locator, RowId or SQLXML is refused.
 */
package EvriRen;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The driver's CallableStatement: a procedure call whose inputs are set by position or by name and
 * whose outputs are read from the first row the procedure returns.
 */
public class SqlCallableStatement extends SqlPreparedStatement implements CallableStatement {

  /**
   * Null until a run finishes. run() resets it first, so a run that throws leaves the getters
   * reporting "not run" instead of showing the previous call's values.
   */
  private RowsResultSet outputs;

  SqlCallableStatement(String sql, BaseConnection connection) throws SQLException {
    super(sql, connection);
    // Every instance is therefore a procedure call, and run() relies on this when it casts the
    // result set to the rows type.
    if (!"EXEC".equals(query.type)) throw new SqlException("Syntax error: expected a procedure call.");
  }

  /**
   * Delegates execution to the parent and then keeps the first row of the result. Every output
   * getter reads from that row, so they only work after this has returned normally.
   */
  @Override
  boolean run(SqlQuery q, java.util.List<ParamValue> params) throws SQLException {
    outputs = null;
    boolean result = super.run(q, params);
    // The result set is whatever the parent's run left current. For an EXEC statement the executor
    // builds it from the procedure's rows.
    outputs = ((RowsResultSet) getResultSet()).firstRow();
    return result;
  }

  /**
   * Guards every output read. It fails when nothing has run yet, and when the held row's number is
   * 0, which is taken to mean the procedure gave back no row.
   */
  private RowsResultSet out() throws SQLException {
    if (outputs == null) throw new SqlException("The procedure has not been run.");
    if (outputs.getRow() == 0) throw new SqlException("The procedure returned no outputs.");
    return outputs;
  }

  /** The result column of the i-th parameter. */
  private String column(int i) throws SQLException {
    // An index becomes the name that the procedure's parameter metadata gives that position. That
    // name is then looked up as a column of the output row, so an index reads whichever output
    // column carries that parameter's name.
    return ((ProcedureParameterMetadata) getParameterMetaData()).getParameterName(i);
  }

  /**
   * Returned rather than thrown, so callers write "throw unsupported()" and the compiler sees that
   * those methods never return normally.
   */
  private static SQLException unsupported() {
    return new SQLFeatureNotSupportedException("Streams and locators are not supported as procedure inputs.");
  }

  /**
   * Reports on the value most recently read from the output row, so it only means something after
   * one of the getters below.
   */
  public boolean wasNull() throws SQLException { return out().wasNull(); }
  /**
   * No-op. The outputs are whatever columns the procedure's row holds, so their types, scale and
   * type names are never needed, and the getters work whether or not these were called.
   */
  public void registerOutParameter(int i, int sqlType) { }
  public void registerOutParameter(int i, int sqlType, int scale) { }
  public void registerOutParameter(int i, int sqlType, String typeName) { }
  public void registerOutParameter(String name, int sqlType) { }
  public void registerOutParameter(String name, int sqlType, int scale) { }
  public void registerOutParameter(String name, int sqlType, String typeName) { }
  /**
   * Index getters go through column(i) and name getters read the column directly. Both call out()
   * first, so both throw the same way before a run or when there is no row.
   */
  public String getString(int i) throws SQLException { return out().getString(column(i)); }
  public String getString(String name) throws SQLException { return out().getString(name); }
  public boolean getBoolean(int i) throws SQLException { return out().getBoolean(column(i)); }
  public boolean getBoolean(String name) throws SQLException { return out().getBoolean(name); }
  public byte getByte(int i) throws SQLException { return out().getByte(column(i)); }
  public byte getByte(String name) throws SQLException { return out().getByte(name); }
  public short getShort(int i) throws SQLException { return out().getShort(column(i)); }
  public short getShort(String name) throws SQLException { return out().getShort(name); }
  public int getInt(int i) throws SQLException { return out().getInt(column(i)); }
  public int getInt(String name) throws SQLException { return out().getInt(name); }
  public long getLong(int i) throws SQLException { return out().getLong(column(i)); }
  public long getLong(String name) throws SQLException { return out().getLong(name); }
  public float getFloat(int i) throws SQLException { return out().getFloat(column(i)); }
  public float getFloat(String name) throws SQLException { return out().getFloat(name); }
  public double getDouble(int i) throws SQLException { return out().getDouble(column(i)); }
  public double getDouble(String name) throws SQLException { return out().getDouble(name); }
  public byte[] getBytes(int i) throws SQLException { return out().getBytes(column(i)); }
  public byte[] getBytes(String name) throws SQLException { return out().getBytes(name); }
  public Date getDate(int i) throws SQLException { return out().getDate(column(i)); }
  public Date getDate(String name) throws SQLException { return out().getDate(name); }
  public Time getTime(int i) throws SQLException { return out().getTime(column(i)); }
  public Time getTime(String name) throws SQLException { return out().getTime(name); }
  public Timestamp getTimestamp(int i) throws SQLException { return out().getTimestamp(column(i)); }
  public Timestamp getTimestamp(String name) throws SQLException { return out().getTimestamp(name); }
  public Object getObject(int i) throws SQLException { return out().getObject(column(i)); }
  public Object getObject(String name) throws SQLException { return out().getObject(name); }
  public BigDecimal getBigDecimal(int i) throws SQLException { return out().getBigDecimal(column(i)); }
  public BigDecimal getBigDecimal(String name) throws SQLException { return out().getBigDecimal(name); }
  public Ref getRef(int i) throws SQLException { return out().getRef(column(i)); }
  public Ref getRef(String name) throws SQLException { return out().getRef(name); }
  public Blob getBlob(int i) throws SQLException { return out().getBlob(column(i)); }
  public Blob getBlob(String name) throws SQLException { return out().getBlob(name); }
  public Clob getClob(int i) throws SQLException { return out().getClob(column(i)); }
  public Clob getClob(String name) throws SQLException { return out().getClob(name); }
  public Array getArray(int i) throws SQLException { return out().getArray(column(i)); }
  public Array getArray(String name) throws SQLException { return out().getArray(name); }
  public URL getURL(int i) throws SQLException { return out().getURL(column(i)); }
  public URL getURL(String name) throws SQLException { return out().getURL(name); }
  public RowId getRowId(int i) throws SQLException { return out().getRowId(column(i)); }
  public RowId getRowId(String name) throws SQLException { return out().getRowId(name); }
  public NClob getNClob(int i) throws SQLException { return out().getNClob(column(i)); }
  public NClob getNClob(String name) throws SQLException { return out().getNClob(name); }
  public SQLXML getSQLXML(int i) throws SQLException { return out().getSQLXML(column(i)); }
  public SQLXML getSQLXML(String name) throws SQLException { return out().getSQLXML(name); }
  public String getNString(int i) throws SQLException { return out().getNString(column(i)); }
  public String getNString(String name) throws SQLException { return out().getNString(name); }
  public Reader getNCharacterStream(int i) throws SQLException { return out().getNCharacterStream(column(i)); }
  public Reader getNCharacterStream(String name) throws SQLException { return out().getNCharacterStream(name); }
  public Reader getCharacterStream(int i) throws SQLException { return out().getCharacterStream(column(i)); }
  public Reader getCharacterStream(String name) throws SQLException { return out().getCharacterStream(name); }
  /**
   * The scale is passed on to the row unchanged.
   */
  public BigDecimal getBigDecimal(int i, int scale) throws SQLException { return out().getBigDecimal(column(i), scale); }
  /**
   * The calendar is passed on to the row's own date, time and timestamp conversion.
   */
  public Date getDate(int i, Calendar cal) throws SQLException { return out().getDate(column(i), cal); }
  public Date getDate(String name, Calendar cal) throws SQLException { return out().getDate(name, cal); }
  public Time getTime(int i, Calendar cal) throws SQLException { return out().getTime(column(i), cal); }
  public Time getTime(String name, Calendar cal) throws SQLException { return out().getTime(name, cal); }
  public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return out().getTimestamp(column(i), cal); }
  public Timestamp getTimestamp(String name, Calendar cal) throws SQLException { return out().getTimestamp(name, cal); }
  /**
   * The type map and the target class are handed to the row as they are, so the conversion is the
   * row's.
   */
  public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return out().getObject(column(i), map); }
  public Object getObject(String name, Map<String, Class<?>> map) throws SQLException { return out().getObject(name, map); }
  public <T> T getObject(int i, Class<T> type) throws SQLException { return out().getObject(column(i), type); }
  public <T> T getObject(String name, Class<T> type) throws SQLException { return out().getObject(name, type); }
  public void setString(String name, String x) throws SQLException { bind("@" + name, x); }
  public void setBoolean(String name, boolean x) throws SQLException { bind("@" + name, x); }
  public void setByte(String name, byte x) throws SQLException { bind("@" + name, x); }
  public void setShort(String name, short x) throws SQLException { bind("@" + name, x); }
  public void setInt(String name, int x) throws SQLException { bind("@" + name, x); }
  public void setLong(String name, long x) throws SQLException { bind("@" + name, x); }
  public void setFloat(String name, float x) throws SQLException { bind("@" + name, x); }
  public void setDouble(String name, double x) throws SQLException { bind("@" + name, x); }
  public void setBigDecimal(String name, BigDecimal x) throws SQLException { bind("@" + name, x); }
  public void setObject(String name, Object x) throws SQLException { bind("@" + name, x); }
  public void setNString(String name, String x) throws SQLException { bind("@" + name, x); }
  public void setDate(String name, Date x) throws SQLException { bind("@" + name, x); }
  /**
   * Bound as text, so a Time reaches the procedure in its hh:mm:ss string form. A null stays null.
   */
  public void setTime(String name, Time x) throws SQLException { bind("@" + name, x == null ? null : x.toString()); }
  public void setTimestamp(String name, Timestamp x) throws SQLException { bind("@" + name, x); }
  /**
   * A URL is bound as its string form.
   */
  public void setURL(String name, URL x) throws SQLException { bind("@" + name, x == null ? null : x.toString()); }
  public void setBytes(String name, byte[] x) throws SQLException { bind("@" + name, x); }
  /**
   * The SQL type is ignored. Because the executor drops null-valued "@" parameters, this leaves
   * the input unset, so the procedure's declared default applies, or a required input is reported
   * as missing.
   */
  public void setNull(String name, int sqlType) throws SQLException { bind("@" + name, null); }
  public void setNull(String name, int sqlType, String typeName) throws SQLException { bind("@" + name, null); }
  /**
   * The target SQL type and scale are ignored, and the object is bound as it is.
   */
  public void setObject(String name, Object x, int targetSqlType) throws SQLException { bind("@" + name, x); }
  public void setObject(String name, Object x, int targetSqlType, int scale) throws SQLException { bind("@" + name, x); }
  /**
   * The calendar is dropped and the value is bound exactly as the two-argument form binds it.
   */
  public void setDate(String name, Date x, Calendar cal) throws SQLException { setDate(name, x); }
  public void setTime(String name, Time x, Calendar cal) throws SQLException { setTime(name, x); }
  public void setTimestamp(String name, Timestamp x, Calendar cal) throws SQLException { setTimestamp(name, x); }
  /**
   * Every setter from here to the end throws SQLFeatureNotSupportedException, whatever its
   * arguments, null included.
   */
  public void setAsciiStream(String name, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void setBinaryStream(String name, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void setCharacterStream(String name, Reader x, int length) throws SQLException { throw unsupported(); }
  public void setRowId(String name, RowId x) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(String name, Reader x, long length) throws SQLException { throw unsupported(); }
  public void setNClob(String name, NClob x) throws SQLException { throw unsupported(); }
  public void setClob(String name, Reader x, long length) throws SQLException { throw unsupported(); }
  public void setBlob(String name, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setNClob(String name, Reader x, long length) throws SQLException { throw unsupported(); }
  public void setSQLXML(String name, SQLXML x) throws SQLException { throw unsupported(); }
  public void setBlob(String name, Blob x) throws SQLException { throw unsupported(); }
  public void setClob(String name, Clob x) throws SQLException { throw unsupported(); }
  public void setAsciiStream(String name, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setBinaryStream(String name, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setCharacterStream(String name, Reader x, long length) throws SQLException { throw unsupported(); }
  public void setAsciiStream(String name, InputStream x) throws SQLException { throw unsupported(); }
  public void setBinaryStream(String name, InputStream x) throws SQLException { throw unsupported(); }
  public void setCharacterStream(String name, Reader x) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(String name, Reader x) throws SQLException { throw unsupported(); }
  public void setClob(String name, Reader x) throws SQLException { throw unsupported(); }
  public void setBlob(String name, InputStream x) throws SQLException { throw unsupported(); }
  public void setNClob(String name, Reader x) throws SQLException { throw unsupported(); }
}
