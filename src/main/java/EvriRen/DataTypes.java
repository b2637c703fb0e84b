package EvriRen;

/** Data type names: the schemas' names and their EDM names. */
public class DataTypes {

  /** The EDM name of a schema data type name; unknown or empty names are edm.string. */
  public static String fromSystemType(String type) {
    switch (SqlTypeMapper.jdbcType(type)) {
      case java.sql.Types.TIMESTAMP: return "edm.datetime";
      case java.sql.Types.TIME: return "edm.time";
      case java.sql.Types.DATE: return "edm.date";
      case java.sql.Types.BOOLEAN: return "edm.boolean";
      case java.sql.Types.INTEGER: return "edm.int32";
      case java.sql.Types.BIGINT: return "edm.int64";
      case java.sql.Types.DOUBLE: return "edm.double";
      case java.sql.Types.DECIMAL: return "edm.decimal";
      default: return "edm.string";
    }
  }
}
