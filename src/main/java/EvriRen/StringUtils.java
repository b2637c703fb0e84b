package EvriRen;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Static text helpers. */
public class StringUtils {

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static String getStackTrace(Throwable t) {
    StringWriter w = new StringWriter();
    t.printStackTrace(new PrintWriter(w));
    return w.toString();
  }
}
