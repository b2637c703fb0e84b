package EvriRen;

import java.util.List;

/** Finds a bound parameter by its name, without regard to case. */
public class ParamLookup {

  public static ParamValue find(List<ParamValue> params, String name) {
    if (params == null) return null;
    for (ParamValue p : params) {
      if (p.name.equalsIgnoreCase(name)) return p;
    }
    return null;
  }
}
