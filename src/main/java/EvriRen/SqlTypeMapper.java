package EvriRen;

import java.sql.Types;

/** Maps the schemas' data type names to JDBC types, their names and their Java classes. */
public class SqlTypeMapper {

  /** The JDBC type of a schema data type name; unknown names are VARCHAR. */
  public static int jdbcType(String typeName) {
    String t = typeName == null ? "" : typeName.toLowerCase();
    if (t.startsWith("edm.")) t = t.substring(4);
    if (t.equals("bool") || t.equals("boolean")) return Types.BOOLEAN;
    if (t.equals("int") || t.equals("integer") || t.equals("int32")) return Types.INTEGER;
    if (t.equals("long") || t.equals("bigint") || t.equals("int64")) return Types.BIGINT;
    if (t.equals("double") || t.equals("float")) return Types.DOUBLE;
    if (t.equals("decimal")) return Types.DECIMAL;
    if (t.equals("datetime") || t.equals("timestamp")) return Types.TIMESTAMP;
    if (t.equals("date")) return Types.DATE;
    if (t.equals("time")) return Types.TIME;
    if (t.equals("binary") || t.equals("base64")) return Types.VARBINARY;
    return Types.VARCHAR;
  }

  /** The SQL name of a JDBC type. */
  public static String typeName(int type) {
    switch (type) {
      case Types.BOOLEAN: return "BOOLEAN";
      case Types.INTEGER: return "INTEGER";
      case Types.BIGINT: return "BIGINT";
      case Types.DOUBLE: return "DOUBLE";
      case Types.DECIMAL: return "DECIMAL";
      case Types.TIMESTAMP: return "TIMESTAMP";
      case Types.DATE: return "DATE";
      case Types.TIME: return "TIME";
      case Types.VARBINARY: return "VARBINARY";
      default: return "VARCHAR";
    }
  }

  /** The Java class that getObject returns for a JDBC type. */
  public static String className(int type) {
    switch (type) {
      case Types.BOOLEAN: return Boolean.class.getName();
      case Types.INTEGER: return Integer.class.getName();
      case Types.BIGINT: return Long.class.getName();
      case Types.DOUBLE: return Double.class.getName();
      case Types.DECIMAL: return java.math.BigDecimal.class.getName();
      case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
      case Types.DATE: return java.sql.Date.class.getName();
      case Types.TIME: return java.sql.Time.class.getName();
      case Types.VARBINARY: return byte[].class.getName();
      default: return String.class.getName();
    }
  }
}
