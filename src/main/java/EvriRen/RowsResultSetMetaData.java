/*
 * Describes the columns of a RowsResultSet from a list of ColumnInfo entries: label, name, size
 * and flags come straight from each entry, while the JDBC type, its name and its Java class are
 * mapped from the entry's data type by SqlTypeMapper. Indexes are 1-based and checked through
 * column, which throws SqlException when out of range.
 */
package EvriRen;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/** The ResultSetMetaData of a RowsResultSet: its columns' names and schema data types. */
public class RowsResultSetMetaData implements ResultSetMetaData {

  private final String table;
  private final List<ColumnInfo> columns;

  public RowsResultSetMetaData(String table, List<ColumnInfo> columns) {
    // A null table becomes "", and this one name is reported for every column.
    this.table = table == null ? "" : table;
    this.columns = columns;
  }

  ColumnInfo column(int i) throws SQLException {
    if (i < 1 || i > columns.size()) throw new SqlException("Column index [" + i + "] is out of range.");
    return columns.get(i - 1);
  }

  public int getColumnCount() { return columns.size(); }
  /**
   * Methods with a fixed answer still call column, so a bad index throws instead of giving that
   * answer.
   */
  public boolean isAutoIncrement(int i) throws SQLException { column(i); return false; }
  public boolean isCaseSensitive(int i) throws SQLException { return getColumnType(i) == java.sql.Types.VARCHAR; }
  public boolean isSearchable(int i) throws SQLException { column(i); return true; }
  public boolean isCurrency(int i) throws SQLException { column(i); return false; }
  /**
   * Only a column whose isKey text is "true", in any case, is reported as never null.
   */
  public int isNullable(int i) throws SQLException { return "true".equalsIgnoreCase(column(i).isKey) ? columnNoNulls : columnNullable; }
  public boolean isSigned(int i) throws SQLException {
    int t = getColumnType(i);
    return t == java.sql.Types.INTEGER || t == java.sql.Types.BIGINT || t == java.sql.Types.DOUBLE || t == java.sql.Types.DECIMAL;
  }
  public int getColumnDisplaySize(int i) throws SQLException { return getPrecision(i); }
  public String getColumnLabel(int i) throws SQLException {
    ColumnInfo c = column(i);
    // An empty alias counts as absent, so the label falls back to the name.
    return c.alias == null || c.alias.length() == 0 ? c.name : c.alias;
  }
  public String getColumnName(int i) throws SQLException { return column(i).name; }
  public String getSchemaName(int i) throws SQLException { column(i); return BaseDatabaseMetaData.SCHEMA; }
  public int getPrecision(int i) throws SQLException {
    String size = column(i).columnSize;
    try {
      // Missing or non-numeric sizes give 2000, and the display size reports the same number.
      return size == null || size.length() == 0 ? 2000 : Integer.parseInt(size.trim());
    } catch (NumberFormatException e) {
      return 2000;
    }
  }
  public int getScale(int i) throws SQLException { column(i); return 0; }
  public String getTableName(int i) throws SQLException { column(i); return table; }
  public String getCatalogName(int i) throws SQLException { column(i); return BaseDatabaseMetaData.CATALOG; }
  public int getColumnType(int i) throws SQLException { return SqlTypeMapper.jdbcType(column(i).dataType); }
  public String getColumnTypeName(int i) throws SQLException { return SqlTypeMapper.typeName(getColumnType(i)); }
  public boolean isReadOnly(int i) throws SQLException { return "true".equalsIgnoreCase(column(i).isReadOnly); }
  public boolean isWritable(int i) throws SQLException { return !isReadOnly(i); }
  public boolean isDefinitelyWritable(int i) throws SQLException { return false; }
  public String getColumnClassName(int i) throws SQLException { return SqlTypeMapper.className(getColumnType(i)); }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) return iface.cast(this);
    throw new SqlException("Not a wrapper for " + iface.getName() + ".");
  }
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
