package EvriRen;

/** The value bound to a statement parameter, by name ("1", "2" ... for '?' markers, or "@name"). */
public class ParamValue {

  public final String name;
  public Object value;

  public ParamValue(String name, Object value) {
    this.name = name;
    this.value = value;
  }
}
