package EvriRen;

/** The description of a column: name, data type, size and the other schema attributes. */
public class ColumnInfo {

  public String name;
  public String type;
  public String dataType;
  public String alias;
  public String columnSize;
  public String description;
  public String isKey;
  public String value;
  public String isReadOnly;
}
