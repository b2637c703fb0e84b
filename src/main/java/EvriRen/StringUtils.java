package EvriRen;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

/**
 * Static text helpers shared by the operations: empty tests, defaults, "{n}" templates, splitting,
 * number and flag parsing, the platform HTTP client switch (off: requests go through SoapRequest),
 * and for the functions: their names, file tests, base64 and unescaping.
 */
public class StringUtils {

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * The value, or the default when the value is null or empty.
   */
  public static String valueOrDefault(String value, String def) {
    return isNullOrEmpty(value) ? def : value;
  }

  /**
   * The text, or "" for null.
   */
  public static String toText(String s) {
    return s == null ? "" : s;
  }

  /**
   * The text without whitespace between tags or at its ends; "" for null.
   */
  public static String normalize(String s) {
    return toText(s).replaceAll(">\\s+<", "><").trim();
  }

  /**
   * Replaces each "{n}" with the n-th value (null as "").
   */
  public static String format(String template, String[] values) {
    String result = template;
    for (int i = 0; values != null && i < values.length; i++)
      result = result.replace("{" + i + "}", toText(values[i]));
    return result;
  }

  public static String[] split(String s, boolean trim, char separator) {
    return split(s, trim, String.valueOf(separator));
  }

  /**
   * Splits at each occurrence of a literal separator, trimming the parts when asked.
   */
  public static String[] split(String s, boolean trim, String separator) {
    ArrayList<String> parts = new ArrayList<String>();
    int start = 0;
    for (int end; (end = s.indexOf(separator, start)) >= 0; start = end + separator.length())
      parts.add(trim ? s.substring(start, end).trim() : s.substring(start, end));
    parts.add(trim ? s.substring(start).trim() : s.substring(start));
    return parts.toArray(new String[parts.size()]);
  }

  /** Null-safe, case-sensitive equality. */
  public static boolean areEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /**
   * Whether a text matches a pattern in which "*" stands for any text.
   */
  public static boolean matchesWildcard(String s, String pattern) {
    int star = pattern.indexOf('*');
    if (star < 0)
      return s.equals(pattern);
    if (!s.startsWith(pattern.substring(0, star)))
      return false;
    String rest = pattern.substring(star + 1);
    for (int i = star; i <= s.length(); i++) {
      if (matchesWildcard(s.substring(i), rest))
        return true;
    }
    return false;
  }

  public static int parseInt(String s, int def) {
    try {
      return isNullOrEmpty(s) ? def : Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {
      return def;
    }
  }

  /**
   * "true"/"false" in any case; anything else gives the default.
   */
  public static boolean parseBoolean(String s, boolean def) {
    if (s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("false")))
      return s.trim().equalsIgnoreCase("true");
    return def;
  }

  /**
   * Whether requests go through a platform HTTP client instead of SoapRequest: never here.
   */
  public static boolean usePlatformHttpClient() {
    return false;
  }

  /**
   * Readies the platform HTTP client; with none in use there is nothing to ready.
   */
  public static void initPlatform(InputParameters context, String[] options) {
  }

  public static String getStackTrace(Throwable t) {
    java.io.StringWriter w = new java.io.StringWriter();
    t.printStackTrace(new java.io.PrintWriter(w));
    return w.toString();
  }

  /**
   * Rewrites a date-time text in a .NET-style pattern ("yyyy-MM-ddTHH:mm:sszzz": T literal, zzz
   * the offset as +hh:mm), in UTC. The input pattern is not used: ISO-8601 and "yyyy-MM-dd[ HH:mm:ss]"
   * are read. A text that is no date-time is returned as it is.
   */
  public static String formatDate(String value, String inputPattern, String outputPattern) {
    try {
      java.time.Instant t = RowsResultSet.toTimestamp(value).toInstant();
      String pattern = outputPattern.replace("T", "'T'").replace("zzz", "xxx");
      return java.time.format.DateTimeFormatter.ofPattern(pattern).format(t.atOffset(java.time.ZoneOffset.UTC));
    } catch (RuntimeException e) {
      return value;
    }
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

  /** A whole number without a fraction part, any other number as Java prints it. */
  public static String formatNumber(double d) {
    if (d == Math.rint(d) && Math.abs(d) < 1e15) {
      return Long.toString((long) d);
    }
    return Double.toString(d);
  }

  /** The number in the text, or def when there is none. */
  public static double parseNumber(String s, double def) {
    try {
      return Double.parseDouble(s.trim());
    } catch (RuntimeException e) {
      return def;
    }
  }

  /** Base64 of the bytes. */
  public static String toBase64(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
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
