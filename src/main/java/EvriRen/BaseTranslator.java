package EvriRen;

import java.util.ArrayList;
import java.util.List;

/** Turns a parsed statement into the texts an operation reads, one per function name. */
public class BaseTranslator {

  /** The names this translator computes; a new list each time, which subclasses extend. */
  public List<String> getFunctionNames() {
    return new ArrayList<String>();
  }

  /** The text for a name; "" for a name no translator computes. */
  public String translate(String key, QueryContext context) throws ExchangeException {
    return "";
  }
}
