package EvriRen;

import java.io.File;
import java.util.Locale;

/** Static text helpers. */
public class StringUtils {

  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute();
  }

  public static boolean isDirectory(String path) {
    return new File(path).isDirectory();
  }

  /** The name of a function or formatter: its class name less "Function"/"Formatter", lower-case. */
  public static String nameOf(Object function) {
    return function.getClass().getSimpleName().replaceFirst("(Function|Formatter)$", "").toLowerCase(Locale.ROOT);
  }

  public static String getTypeName(Object function) {
    return nameOf(function);
  }

  public static String sourceName(Object function) {
    return nameOf(function);
  }

  public static String getFunctionName(Object function) {
    return nameOf(function);
  }

  public static String getClassName(Object function) {
    return nameOf(function);
  }

  public static String c(Object function) {
    return nameOf(function);
  }

  /** A whole number without a fraction part, any other number as Java prints it. */
  public static String formatNumber(double d) {
    if (d == Math.rint(d) && Math.abs(d) < 1e15) {
      return Long.toString((long) d);
    }
    return Double.toString(d);
  }

  public static String formatDouble(double d) {
    return formatNumber(d);
  }

  /** The number in the text, or def when there is none. */
  public static double parseNumber(String s, double def) {
    try {
      return Double.parseDouble(s.trim());
    } catch (RuntimeException e) {
      return def;
    }
  }

  public static double parseDouble(String s, double def) {
    return parseNumber(s, def);
  }

  /** Base64 of the bytes. */
  public static String e(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /** The text with the backslash escapes of JSON and Java (newline, quote, unicode ...) resolved. */
  public static String unescape(String s) {
    if (s == null || s.indexOf('\\') < 0) {
      return s;
    }
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        b.append(c);
        continue;
      }
      c = s.charAt(++i);
      int k = "bfnrt".indexOf(c);
      if (k >= 0) {
        b.append("\b\f\n\r\t".charAt(k));
      } else if (c == 'u' && i + 4 < s.length()) {
        b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        b.append(c);
      }
    }
    return b.toString();
  }
}
