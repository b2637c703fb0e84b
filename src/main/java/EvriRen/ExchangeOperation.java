package EvriRen;

import java.lang.reflect.Method;

/**
 * An EWS operation. Its entry is execute(RequestParams), execute(InputParameters),
 * updateItem(InputParameters) or run(RequestParams); InputParameters runs whichever it has.
 */
public interface ExchangeOperation {
  /**
   * The operation's rsb:info description, from whichever of getInfo, getDescription or getName it
   * has; "" when it has none.
   */
  default String describe() {
    for (String name : new String[] {"getInfo", "getDescription", "getName"}) {
      try {
        Method m = getClass().getMethod(name);
        if (m.getReturnType() == String.class)
          return (String)m.invoke(this);
      }
      catch (NoSuchMethodException e) {
      }
      catch (Exception e) {
        throw new WrappedException(e);
      }
    }
    return "";
  }
}
