package EvriRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of named text values (a mapped response row, an output row or a schema row). Names are
 * looked up without regard to case and keep their first spelling and order; an absent name reads as
 * null.
 */
public class ResponseMessage {
  private final LinkedHashMap<String, String[]> values = new LinkedHashMap<String, String[]>();

  public String get(String name) {
    String[] entry = values.get(name.toLowerCase());
    return entry == null ? null : entry[1];
  }

  public String getString(String name) throws ServiceException {
    return get(name);
  }

  public void set(String name, String value) {
    String[] entry = values.get(name.toLowerCase());
    if (entry == null)
      values.put(name.toLowerCase(), new String[] {name, value});
    else
      entry[1] = value;
  }

  /**
   * Names matching a wildcard pattern, where "*" stands for any text (for example "ews:*").
   */
  public String[] getKeys(String wildcard) {
    String pattern = wildcard.toLowerCase();
    ArrayList<String> keys = new ArrayList<String>();
    for (Map.Entry<String, String[]> e : values.entrySet()) {
      if (StringUtils.matchesWildcard(e.getKey(), pattern))
        keys.add(e.getValue()[0]);
    }
    return keys.toArray(new String[keys.size()]);
  }
}
