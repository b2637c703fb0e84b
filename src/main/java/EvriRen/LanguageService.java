package EvriRen;

import java.util.Hashtable;

/**
 * The engine service "language.service": the script variables an operation reads, such as
 * "_connection" and "_query".
 */
public class LanguageService {
  private final Hashtable<String, ResultRow> variables = new Hashtable<String, ResultRow>();

  public void setVariable(String name, ResultRow value) {
    variables.put(name, value);
  }

  /**
   * The variable's row; an empty row when it is not set.
   */
  public ResultRow getObject(String name) {
    ResultRow row = variables.get(name);
    return row == null ? new ResultRow() : row;
  }
}
