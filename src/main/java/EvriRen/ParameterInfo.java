package EvriRen;

/** The description of a procedure input or output. */
public class ParameterInfo {

  public String name;
  public String description;
  public String required;
  public String type;
  public String defaultValue;
}
