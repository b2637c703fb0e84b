/*
 * Exposes a list of in-memory rows, each an Object array indexed by column, through the JDBC
 * ResultSet interface, with column names and types supplied by a RowsResultSetMetaData built over
 * ColumnInfo entries. A single cursor index selects the current row, and next, absolute, relative
 * and the other moves keep it between -1 (before the first row) and the row count (after the
 * last). Column values are read through value, which checks the closed flag, the cursor and the
 * column index and records nulls for wasNull. Text is turned into typed objects by convert and
 * toTimestamp, numeric getters go through number, and every update method throws because the set
 * is read-only.
 */
package EvriRen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A read-only ResultSet over rows held in memory: the rows an operation returned, or a metadata
 * listing. Values are converted to the type asked for when they are read.
 */
public class RowsResultSet implements ResultSet {

  /**
   * Handed back by getStatement and otherwise only stored; close does not close it.
   */
  private final Statement statement;
  private final RowsResultSetMetaData metaData;
  /**
   * Held by reference, not copied: limit trims this very list and firstRow shares it, so a trim
   * shows through every cursor over the same rows.
   */
  private final List<Object[]> rows;
  /**
   * Zero-based index of the current row; -1 means before the first row and rows.size() means after
   * the last, and value refuses both.
   */
  private int cursor = -1;
  /**
   * Set by each value read so wasNull, and getObject with a class, can tell a real null from the 0
   * or false that primitive getters return for it.
   */
  private boolean lastNull;
  /**
   * Checked only by next and value; the rows stay in memory, and moves such as first or absolute
   * still work after close.
   */
  private boolean closed;
  /**
   * Kept only for getFetchSize; reading never consults it, since every row is already in memory.
   */
  private int fetchSize;

  /**
   * The table name goes to the metadata, which reports it for every column.
   */
  public RowsResultSet(Statement statement, String table, List<ColumnInfo> columns, List<Object[]> rows) {
    this.statement = statement;
    this.metaData = new RowsResultSetMetaData(table, columns);
    this.rows = rows;
  }

  /** Another cursor over the same rows, on the first of them. */
  RowsResultSet firstRow() throws SQLException {
    // Rebuilds the column list through column(i) because the metadata keeps it private; taking the
    // table name from column 1 makes this throw SqlException when there are no columns.
    List<ColumnInfo> columns = new java.util.ArrayList<ColumnInfo>();
    for (int i = 1; i <= metaData.getColumnCount(); i++) columns.add(metaData.column(i));
    RowsResultSet copy = new RowsResultSet(statement, metaData.getTableName(1), columns, rows);
    // Placed straight on row 0 without a call to next; with no rows the copy is still off a row,
    // so its getters throw "The cursor is not on a row." The copy starts open whatever the state
    // of this one.
    copy.cursor = 0;
    return copy;
  }

  /** Keeps at most the first max rows. */
  RowsResultSet limit(int max) {
    // A negative max makes subList throw IndexOutOfBoundsException, and the list must support
    // removal; a cursor left past the new end then reads as off a row.
    if (rows.size() > max) rows.subList(max, rows.size()).clear();
    return this;
  }

  private Object value(int column) throws SQLException {
    // The checks run in this order, so a closed set reports being closed even when the cursor or
    // column is also wrong.
    if (closed) throw new SqlException("The result set is closed.");
    if (cursor < 0 || cursor >= rows.size()) throw new SqlException("The cursor is not on a row.");
    // The column is checked against the metadata's count, not the row's length, so the same index
    // range holds for every row.
    if (column < 1 || column > metaData.getColumnCount()) {
      throw new SqlException("Column index [" + column + "] is out of range.");
    }
    Object[] row = rows.get(cursor);
    // A row shorter than the column count reads as null in its missing trailing columns: with
    // three columns and a row of two values, column 3 gives null and wasNull becomes true.
    Object v = column <= row.length ? row[column - 1] : null;
    lastNull = v == null;
    return v;
  }

  /**
   * Reads the raw value again to put it in the message, which also resets lastNull; callers throw
   * the returned exception. Because it calls value, a closed set or a bad cursor surfaces as that
   * error instead of this one.
   */
  private SQLException badValue(int column, String type) throws SQLException {
    return new SqlException("The value [" + value(column) + "] of column " + metaData.getColumnName(column)
        + " is not a valid " + type + ".");
  }

  /** Converts a text value to the Java object of a JDBC type. */
  static Object convert(Object v, int type) throws SQLException {
    // Only text is converted: numbers, booleans, dates and byte arrays already stored as objects
    // come back unchanged whatever type is asked for.
    if (!(v instanceof String)) return v;
    String s = ((String) v).trim();
    // Blank or all-space text means null for every type except VARCHAR, which reaches the default
    // branch and gets the original untrimmed text, so "  " stays "  ".
    if (s.length() == 0 && type != Types.VARCHAR) return null;
    try {
      switch (type) {
        // Only "true" in any case or "1" are true; "yes", "0" or "false" all give false rather
        // than an error.
        case Types.BOOLEAN: return s.equalsIgnoreCase("true") || s.equals("1");
        case Types.INTEGER: return Integer.valueOf(s);
        case Types.BIGINT: return Long.valueOf(s);
        case Types.DOUBLE: return Double.valueOf(s);
        case Types.DECIMAL: return new BigDecimal(s);
        case Types.TIMESTAMP: return toTimestamp(s);
        case Types.DATE: return new Date(toTimestamp(s).getTime());
        // Text containing "T" is a full date-time whose clock part is kept; otherwise the first
        // eight characters are read as HH:MM:SS, so "12:30:45.500" gives 12:30:45, while "12:30"
        // is too short and fails.
        case Types.TIME: return s.contains("T") ? new Time(toTimestamp(s).getTime()) : Time.valueOf(s.substring(0, 8));
        // Types with no case here, VARCHAR among them, get the original text, not the trimmed one.
        default: return v;
      }
    } catch (RuntimeException e) {
      // NumberFormatException, DateTimeParseException, IllegalArgumentException and
      // StringIndexOutOfBoundsException are all RuntimeException, so each parse failure above ends
      // here with the asked type named through SqlTypeMapper.
      throw new SqlException("The value [" + s + "] is not a valid " + SqlTypeMapper.typeName(type) + ".");
    }
  }

  /** Reads a date-time text: ISO-8601 with or without an offset, or a date alone. */
  static Timestamp toTimestamp(String s) {
    // A space between date and time is accepted by turning it into the ISO "T"; every space is
    // replaced, so any other inner space makes the parse fail.
    String t = s.trim().replace(' ', 'T');
    // Exactly ten characters is taken as a yyyy-MM-dd date and becomes midnight in the JVM's
    // default time zone.
    if (t.length() == 10) return Timestamp.valueOf(LocalDate.parse(t).atStartOfDay());
    try {
      // Text with an offset such as +02:00 or Z names its own instant, independent of the local
      // zone.
      return Timestamp.from(OffsetDateTime.parse(t).toInstant());
    } catch (RuntimeException e) {
      // Without an offset the text is local time in the default zone; if this parse also fails,
      // its DateTimeParseException goes to the caller, and convert turns it into a SqlException.
      return Timestamp.valueOf(LocalDateTime.parse(t));
    }
  }

  /**
   * Conversion failures are rethrown through badValue so the message names the column and the
   * asked type; errors from value itself (closed, off a row, bad index) reach badValue, whose own
   * value call throws them again, so they keep their first message.
   */
  private Object typed(int column, int type, String name) throws SQLException {
    try {
      return convert(value(column), type);
    } catch (SQLException e) {
      throw badValue(column, name);
    }
  }

  private Number number(int column) throws SQLException {
    Object v = value(column);
    // Stored Number objects pass through untouched, so narrowing happens in the caller: a stored
    // Long of 300 read by getByte gives 44.
    if (v instanceof Number) return (Number) v;
    // Blank text gives 0 from the primitive getters but leaves wasNull false, since value saw a
    // non-null string.
    if (v == null || v.toString().trim().length() == 0) return null;
    try {
      // Parsing through BigDecimal lets any decimal text feed any getter, which then truncates:
      // "3.9" read by getInt gives 3, and "1e3" gives 1000.
      return new BigDecimal(v.toString().trim());
    } catch (NumberFormatException e) {
      throw badValue(column, "number");
    }
  }

  /**
   * Returns the exception instead of throwing it; each caller throws it.
   */
  private static SQLException readOnly() {
    return new SQLFeatureNotSupportedException("The result set is read-only.");
  }

  public boolean next() throws SQLException {
    if (closed) throw new SqlException("The result set is closed.");
    // The cursor never goes past rows.size(), so calling next again after the end keeps returning
    // false; on an empty list the first call moves from -1 to 0 and returns false.
    if (cursor < rows.size()) cursor++;
    return cursor < rows.size();
  }

  /**
   * Only the flag changes; the statement and the rows list are left alone.
   */
  public void close() { closed = true; }
  public boolean wasNull() { return lastNull; }
  /**
   * Gives the value's own toString, so a stored number or date comes back in Java's text form, not
   * reformatted.
   */
  public String getString(int i) throws SQLException { Object v = value(i); return v == null ? null : v.toString(); }
  public boolean getBoolean(int i) throws SQLException {
    Object v = typed(i, Types.BOOLEAN, "boolean");
    // Non-zero numbers are true; a null or blank value gives false.
    return v instanceof Boolean ? (Boolean) v : v != null && ((Number) v).intValue() != 0;
  }
  public byte getByte(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.byteValue(); }
  public short getShort(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.shortValue(); }
  public int getInt(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.intValue(); }
  public long getLong(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.longValue(); }
  public float getFloat(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.floatValue(); }
  public double getDouble(int i) throws SQLException { Number n = number(i); return n == null ? 0 : n.doubleValue(); }
  public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
    BigDecimal d = getBigDecimal(i);
    // Rounds half up to the asked scale: "2.345" with scale 2 gives 2.35.
    return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
  }
  public BigDecimal getBigDecimal(int i) throws SQLException {
    Number n = number(i);
    // Other Number types go through their text, so a stored Double 0.1 becomes exactly 0.1 rather
    // than its binary expansion.
    return n == null ? null : n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
  }
  public byte[] getBytes(int i) throws SQLException {
    Object v = value(i);
    // Any non-byte value is given as the UTF-8 bytes of its text; the ASCII, Unicode and binary
    // streams all read these same bytes.
    return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
  }
  /**
   * Each parses text through convert with the named JDBC type, so a bad value is reported as, for
   * example, not a valid date.
   */
  public Date getDate(int i) throws SQLException { return (Date) typed(i, Types.DATE, "date"); }
  public Time getTime(int i) throws SQLException { return (Time) typed(i, Types.TIME, "time"); }
  public Timestamp getTimestamp(int i) throws SQLException { return (Timestamp) typed(i, Types.TIMESTAMP, "timestamp"); }
  public InputStream getAsciiStream(int i) throws SQLException { return getBinaryStream(i); }
  public InputStream getUnicodeStream(int i) throws SQLException { return getBinaryStream(i); }
  public InputStream getBinaryStream(int i) throws SQLException { byte[] b = getBytes(i); return b == null ? null : new ByteArrayInputStream(b); }
  /**
   * Each name-based getter resolves the name with findColumn first, so an unknown name throws
   * before any cursor or closed check.
   */
  public String getString(String c) throws SQLException { return getString(findColumn(c)); }
  public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
  public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
  public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
  public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
  public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
  public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
  public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
  public BigDecimal getBigDecimal(String c, int scale) throws SQLException { return getBigDecimal(findColumn(c), scale); }
  public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
  public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
  public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
  public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
  public InputStream getAsciiStream(String c) throws SQLException { return getAsciiStream(findColumn(c)); }
  public InputStream getUnicodeStream(String c) throws SQLException { return getUnicodeStream(findColumn(c)); }
  public InputStream getBinaryStream(String c) throws SQLException { return getBinaryStream(findColumn(c)); }
  /**
   * No warnings are ever collected, so this is always null.
   */
  public SQLWarning getWarnings() { return null; }
  public void clearWarnings() { }
  public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("Named cursors are not supported."); }
  public ResultSetMetaData getMetaData() { return metaData; }
  /**
   * Converts by the column's declared JDBC type, so the text "42" in a column typed INTEGER comes
   * back as an Integer, while a type with no case in convert returns the text as stored.
   */
  public Object getObject(int i) throws SQLException { return typed(i, metaData.getColumnType(i), metaData.getColumnTypeName(i)); }
  public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }

  public int findColumn(String name) throws SQLException {
    for (int i = 1; i <= metaData.getColumnCount(); i++) {
      // Compares against the label (alias when set, else name) and then the name, ignoring case;
      // the first match wins, so of two columns both called "id" the lower index is returned.
      if (metaData.getColumnLabel(i).equalsIgnoreCase(name) || metaData.getColumnName(i).equalsIgnoreCase(name)) return i;
    }
    throw new SqlException("Column [" + name + "] is not in the result set.");
  }

  /**
   * Character streams read the getString text, so they follow the same toString form.
   */
  public Reader getCharacterStream(int i) throws SQLException { String s = getString(i); return s == null ? null : new StringReader(s); }
  public Reader getCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
  public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
  /**
   * On an empty list all four position tests are false, wherever the cursor sits.
   */
  public boolean isBeforeFirst() { return cursor < 0 && !rows.isEmpty(); }
  public boolean isAfterLast() { return cursor >= rows.size() && !rows.isEmpty(); }
  public boolean isFirst() { return cursor == 0 && !rows.isEmpty(); }
  public boolean isLast() { return cursor == rows.size() - 1 && !rows.isEmpty(); }
  public void beforeFirst() { cursor = -1; }
  public void afterLast() { cursor = rows.size(); }
  /**
   * Both set the cursor even when there are no rows: first leaves it at 0 and last at -1, both off
   * a row, and both then return false.
   */
  public boolean first() { cursor = 0; return !rows.isEmpty(); }
  public boolean last() { cursor = rows.size() - 1; return !rows.isEmpty(); }
  /**
   * Row numbers are 1-based, and 0 means the cursor is before the first or after the last row.
   */
  public int getRow() { return cursor >= 0 && cursor < rows.size() ? cursor + 1 : 0; }
  public boolean absolute(int row) {
    // Positive rows count from 1 and clamp to after the last; 0 means before the first; negatives
    // count back from the end and clamp to before the first. With 5 rows, absolute(2) gives cursor
    // 1, absolute(9) gives 5 (after the last, false), absolute(-1) gives 4 (the last row) and
    // absolute(-7) gives -1.
    cursor = row > 0 ? Math.min(row - 1, rows.size()) : row == 0 ? -1 : Math.max(rows.size() + row, -1);
    return cursor >= 0 && cursor < rows.size();
  }
  public boolean relative(int n) {
    // Moves by n but stays within -1 and rows.size(): with 5 rows and the cursor at 3, relative(4)
    // stops at 5, after the last row, and returns false.
    cursor = Math.max(-1, Math.min(rows.size(), cursor + n));
    return cursor >= 0 && cursor < rows.size();
  }
  /**
   * From after the last row this lands on the last row; from before the first it stays at -1 and
   * returns false.
   */
  public boolean previous() { if (cursor >= 0) cursor--; return cursor >= 0; }
  /**
   * Direction hints are dropped; getFetchDirection reports FETCH_FORWARD whatever was set.
   */
  public void setFetchDirection(int direction) { }
  public int getFetchDirection() { return FETCH_FORWARD; }
  public void setFetchSize(int rows) { fetchSize = rows; }
  public int getFetchSize() { return fetchSize; }
  /**
   * Reported as scrollable, matching absolute, relative and previous, while updates are refused
   * below.
   */
  public int getType() { return TYPE_SCROLL_INSENSITIVE; }
  public int getConcurrency() { return CONCUR_READ_ONLY; }
  public boolean rowUpdated() { return false; }
  public boolean rowInserted() { return false; }
  public boolean rowDeleted() { return false; }
  /**
   * Every update method throws SQLFeatureNotSupportedException through readOnly, as do insertRow,
   * updateRow, deleteRow and moveToInsertRow.
   */
  public void updateNull(int i) throws SQLException { throw readOnly(); }
  public void updateBoolean(int i, boolean x) throws SQLException { throw readOnly(); }
  public void updateByte(int i, byte x) throws SQLException { throw readOnly(); }
  public void updateShort(int i, short x) throws SQLException { throw readOnly(); }
  public void updateInt(int i, int x) throws SQLException { throw readOnly(); }
  public void updateLong(int i, long x) throws SQLException { throw readOnly(); }
  public void updateFloat(int i, float x) throws SQLException { throw readOnly(); }
  public void updateDouble(int i, double x) throws SQLException { throw readOnly(); }
  public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw readOnly(); }
  public void updateString(int i, String x) throws SQLException { throw readOnly(); }
  public void updateBytes(int i, byte[] x) throws SQLException { throw readOnly(); }
  public void updateDate(int i, Date x) throws SQLException { throw readOnly(); }
  public void updateTime(int i, Time x) throws SQLException { throw readOnly(); }
  public void updateTimestamp(int i, Timestamp x) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int i, Reader x, int length) throws SQLException { throw readOnly(); }
  public void updateObject(int i, Object x, int scale) throws SQLException { throw readOnly(); }
  public void updateObject(int i, Object x) throws SQLException { throw readOnly(); }
  public void updateNull(String c) throws SQLException { throw readOnly(); }
  public void updateBoolean(String c, boolean x) throws SQLException { throw readOnly(); }
  public void updateByte(String c, byte x) throws SQLException { throw readOnly(); }
  public void updateShort(String c, short x) throws SQLException { throw readOnly(); }
  public void updateInt(String c, int x) throws SQLException { throw readOnly(); }
  public void updateLong(String c, long x) throws SQLException { throw readOnly(); }
  public void updateFloat(String c, float x) throws SQLException { throw readOnly(); }
  public void updateDouble(String c, double x) throws SQLException { throw readOnly(); }
  public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw readOnly(); }
  public void updateString(String c, String x) throws SQLException { throw readOnly(); }
  public void updateBytes(String c, byte[] x) throws SQLException { throw readOnly(); }
  public void updateDate(String c, Date x) throws SQLException { throw readOnly(); }
  public void updateTime(String c, Time x) throws SQLException { throw readOnly(); }
  public void updateTimestamp(String c, Timestamp x) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String c, InputStream x, int length) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String c, InputStream x, int length) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String c, Reader x, int length) throws SQLException { throw readOnly(); }
  public void updateObject(String c, Object x, int scale) throws SQLException { throw readOnly(); }
  public void updateObject(String c, Object x) throws SQLException { throw readOnly(); }
  public void insertRow() throws SQLException { throw readOnly(); }
  public void updateRow() throws SQLException { throw readOnly(); }
  public void deleteRow() throws SQLException { throw readOnly(); }
  /**
   * refreshRow, cancelRowUpdates and moveToCurrentRow do nothing, since no row can change or be
   * inserted.
   */
  public void refreshRow() { }
  public void cancelRowUpdates() { }
  public void moveToInsertRow() throws SQLException { throw readOnly(); }
  public void moveToCurrentRow() { }
  public Statement getStatement() { return statement; }
  /**
   * The type map is ignored; values come back as getObject converts them for the column's JDBC
   * type.
   */
  public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return getObject(i); }
  /**
   * REF, BLOB, CLOB, ARRAY, ROWID, NCLOB and SQLXML values are not offered; the name-based forms
   * resolve the column first, so an unknown name reports that instead.
   */
  public Ref getRef(int i) throws SQLException { throw new SQLFeatureNotSupportedException("REF values are not supported."); }
  public Blob getBlob(int i) throws SQLException { throw new SQLFeatureNotSupportedException("BLOB values are not supported."); }
  public Clob getClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException("CLOB values are not supported."); }
  public Array getArray(int i) throws SQLException { throw new SQLFeatureNotSupportedException("ARRAY values are not supported."); }
  public Object getObject(String c, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(c)); }
  public Ref getRef(String c) throws SQLException { return getRef(findColumn(c)); }
  public Blob getBlob(String c) throws SQLException { return getBlob(findColumn(c)); }
  public Clob getClob(String c) throws SQLException { return getClob(findColumn(c)); }
  public Array getArray(String c) throws SQLException { return getArray(findColumn(c)); }
  /**
   * The Calendar is ignored; dates and times are read in the JVM's default time zone or by their
   * own offset, as toTimestamp does.
   */
  public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }
  public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c)); }
  public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
  public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c)); }
  public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }
  public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c)); }
  public URL getURL(int i) throws SQLException {
    try {
      String s = getString(i);
      return s == null ? null : new URL(s);
    } catch (java.net.MalformedURLException e) {
      // Text that is not a well-formed URL is reported through badValue as not a valid URL.
      throw badValue(i, "URL");
    }
  }
  public URL getURL(String c) throws SQLException { return getURL(findColumn(c)); }
  public void updateRef(int i, Ref x) throws SQLException { throw readOnly(); }
  public void updateRef(String c, Ref x) throws SQLException { throw readOnly(); }
  public void updateBlob(int i, Blob x) throws SQLException { throw readOnly(); }
  public void updateBlob(String c, Blob x) throws SQLException { throw readOnly(); }
  public void updateClob(int i, Clob x) throws SQLException { throw readOnly(); }
  public void updateClob(String c, Clob x) throws SQLException { throw readOnly(); }
  public void updateArray(int i, Array x) throws SQLException { throw readOnly(); }
  public void updateArray(String c, Array x) throws SQLException { throw readOnly(); }
  public RowId getRowId(int i) throws SQLException { throw new SQLFeatureNotSupportedException("ROWID values are not supported."); }
  public RowId getRowId(String c) throws SQLException { return getRowId(findColumn(c)); }
  public void updateRowId(int i, RowId x) throws SQLException { throw readOnly(); }
  public void updateRowId(String c, RowId x) throws SQLException { throw readOnly(); }
  /**
   * Reported as fixed; nothing in this class reacts to commits.
   */
  public int getHoldability() { return HOLD_CURSORS_OVER_COMMIT; }
  public boolean isClosed() { return closed; }
  public void updateNString(int i, String x) throws SQLException { throw readOnly(); }
  public void updateNString(String c, String x) throws SQLException { throw readOnly(); }
  public void updateNClob(int i, NClob x) throws SQLException { throw readOnly(); }
  public void updateNClob(String c, NClob x) throws SQLException { throw readOnly(); }
  public NClob getNClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException("NCLOB values are not supported."); }
  public NClob getNClob(String c) throws SQLException { return getNClob(findColumn(c)); }
  public SQLXML getSQLXML(int i) throws SQLException { throw new SQLFeatureNotSupportedException("SQLXML values are not supported."); }
  public SQLXML getSQLXML(String c) throws SQLException { return getSQLXML(findColumn(c)); }
  public void updateSQLXML(int i, SQLXML x) throws SQLException { throw readOnly(); }
  public void updateSQLXML(String c, SQLXML x) throws SQLException { throw readOnly(); }
  /**
   * The N forms read exactly like their plain counterparts.
   */
  public String getNString(int i) throws SQLException { return getString(i); }
  public String getNString(String c) throws SQLException { return getString(findColumn(c)); }
  public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
  public Reader getNCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
  public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(String c, Reader x, long length) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int i, Reader x, long length) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String c, Reader x, long length) throws SQLException { throw readOnly(); }
  public void updateBlob(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
  public void updateBlob(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
  public void updateClob(int i, Reader x, long length) throws SQLException { throw readOnly(); }
  public void updateClob(String c, Reader x, long length) throws SQLException { throw readOnly(); }
  public void updateNClob(int i, Reader x, long length) throws SQLException { throw readOnly(); }
  public void updateNClob(String c, Reader x, long length) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(int i, Reader x) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int i, InputStream x) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int i, InputStream x) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int i, Reader x) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String c, InputStream x) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String c, InputStream x) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
  public void updateBlob(int i, InputStream x) throws SQLException { throw readOnly(); }
  public void updateBlob(String c, InputStream x) throws SQLException { throw readOnly(); }
  public void updateClob(int i, Reader x) throws SQLException { throw readOnly(); }
  public void updateClob(String c, Reader x) throws SQLException { throw readOnly(); }
  public void updateNClob(int i, Reader x) throws SQLException { throw readOnly(); }
  public void updateNClob(String c, Reader x) throws SQLException { throw readOnly(); }

  public <T> T getObject(int i, Class<T> type) throws SQLException {
    Object v;
    // Picks the getter matching the class, with Date meaning java.sql.Date; any other class takes
    // getObject's conversion and is cast afterwards.
    if (type == String.class) v = getString(i);
    else if (type == Integer.class) v = getInt(i);
    else if (type == Long.class) v = getLong(i);
    else if (type == Double.class) v = getDouble(i);
    else if (type == Boolean.class) v = getBoolean(i);
    else if (type == BigDecimal.class) v = getBigDecimal(i);
    else if (type == Timestamp.class) v = getTimestamp(i);
    else if (type == Date.class) v = getDate(i);
    else if (type == Time.class) v = getTime(i);
    else v = getObject(i);
    // Primitive getters turn null into 0 or false, so lastNull, set by the value read inside them,
    // makes a null come back as null rather than 0.
    if (lastNull) return null;
    try {
      return type.cast(v);
    } catch (ClassCastException e) {
      // A class the converted value is not an instance of, such as LocalDate for a DATE column
      // that yields java.sql.Date, is reported as not a valid LocalDate.
      throw badValue(i, type.getSimpleName());
    }
  }
  public <T> T getObject(String c, Class<T> type) throws SQLException { return getObject(findColumn(c), type); }
  /**
   * Only this object itself can be unwrapped; it wraps nothing else.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) return iface.cast(this);
    throw new SqlException("Not a wrapper for " + iface.getName() + ".");
  }
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
