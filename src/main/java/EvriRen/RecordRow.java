package EvriRen;

/** The attributes of one info row, read by name. */
public class RecordRow {

  private final ResponseMessage values;

  public RecordRow(ResponseMessage values) {
    this.values = values;
  }

  public String getAttribute(String name) {
    return values.get(name);
  }

  /** The value of an attribute; the flag is not used. */
  public String getValue(String name, boolean flag) {
    return values.get(name);
  }
}
