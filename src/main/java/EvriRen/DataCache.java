package EvriRen;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cache of the rows that SELECTs return, one cache table per table, in the SQLite database at
 * CacheLocation or the database that CacheConnection (a JDBC URL) and CacheDriver (its JDBC driver
 * class) name. AutoCache=true stores the rows; Offline=true reads them instead of the server.
 */
public class DataCache {

  public static boolean isAutoCache(InternalConnection ic) {
    return "true".equalsIgnoreCase(ic.getProperty("AutoCache").trim());
  }

  public static boolean isOffline(InternalConnection ic) {
    return "true".equalsIgnoreCase(ic.getProperty("Offline").trim());
  }

  private static Connection open(InternalConnection ic) throws SQLException {
    String url = ic.getProperty("CacheConnection").trim();
    if (url.length() == 0) {
      String location = ic.getProperty("CacheLocation").trim();
      if (location.length() == 0) {
        throw new SqlException("Set CacheLocation or CacheConnection to use the cache.");
      }
      url = "jdbc:sqlite:" + location;
    }
    return JdbcDriverWrapper.forClass(ic.getProperty("CacheDriver").trim()).connect(url);
  }

  private static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  /** The columns of the cache table (upper-case name to name), empty when there is no such table. */
  private static Map<String, String> cachedColumns(Connection db, String table) throws SQLException {
    Map<String, String> names = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    try (ResultSet rs = db.getMetaData().getColumns(null, null, table, null)) {
      while (rs.next()) {
        names.put(rs.getString("COLUMN_NAME"), rs.getString("COLUMN_NAME"));
      }
    }
    return names;
  }

  /**
   * Stores the rows of a table; a row replaces the cached row with the same key when the rows carry
   * the table's key column.
   */
  public static void store(InternalConnection ic, String table, List<ColumnInfo> columns, List<Object[]> rows)
      throws SQLException {
    try (Connection db = open(ic); Statement ddl = db.createStatement()) {
      db.setAutoCommit(false);
      Map<String, String> cached = cachedColumns(db, table);
      int key = -1;
      StringBuilder names = new StringBuilder();
      StringBuilder marks = new StringBuilder();
      for (int i = 0; i < columns.size(); i++) {
        String name = columns.get(i).name;
        if (cached.isEmpty()) {
          ddl.executeUpdate("CREATE TABLE " + quote(table) + " (" + quote(name) + " TEXT)");
          cached.put(name, name);
        } else if (!cached.containsKey(name)) {
          ddl.executeUpdate("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(name) + " TEXT");
          cached.put(name, name);
        }
        if ("true".equalsIgnoreCase(columns.get(i).isKey)) {
          key = i;
        }
        names.append(i == 0 ? "" : ", ").append(quote(name));
        marks.append(i == 0 ? "?" : ", ?");
      }
      try (PreparedStatement delete = key < 0 ? null : db.prepareStatement(
              "DELETE FROM " + quote(table) + " WHERE " + quote(columns.get(key).name) + " = ?");
          PreparedStatement insert = db.prepareStatement(
              "INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")")) {
        for (Object[] row : rows) {
          if (delete != null) {
            delete.setObject(1, text(row[key]));
            delete.executeUpdate();
          }
          for (int i = 0; i < columns.size(); i++) {
            insert.setObject(i + 1, text(row[i]));
          }
          insert.executeUpdate();
        }
      }
      db.commit();
    }
  }

  private static Object text(Object v) {
    return v instanceof Date ? Instant.ofEpochMilli(((Date) v).getTime()).toString() : v;
  }

  /** The cached rows of a table in the columns asked (null where a column was never stored). */
  public static List<Object[]> read(InternalConnection ic, String table, List<ColumnInfo> columns)
      throws SQLException {
    try (Connection db = open(ic)) {
      if (cachedColumns(db, table).isEmpty()) {
        throw new SqlException("Nothing of the table [" + table + "] is in the cache; run a SELECT with AutoCache=true first.");
      }
      List<Object[]> rows = new ArrayList<Object[]>();
      try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + quote(table))) {
        ResultSetMetaData md = rs.getMetaData();
        int[] at = new int[columns.size()];
        for (int c = 1; c <= md.getColumnCount(); c++) {
          for (int i = 0; i < at.length; i++) {
            if (columns.get(i).name.equalsIgnoreCase(md.getColumnName(c))) {
              at[i] = c;
            }
          }
        }
        while (rs.next()) {
          Object[] row = new Object[at.length];
          for (int i = 0; i < at.length; i++) {
            row[i] = at[i] == 0 ? null : rs.getObject(at[i]);
          }
          rows.add(row);
        }
      }
      return rows;
    }
  }
}
