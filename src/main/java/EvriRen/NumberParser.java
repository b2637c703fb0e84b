package EvriRen;

/**
 * Parses numeric settings such as timeouts and ports.
 */
public class NumberParser {
  /**
   * The number in the text, without its fraction; 0 for null or empty text.
   */
  public static long parse(String s) {
    if (StringUtils.isNullOrEmpty(s) || s.trim().length() == 0)
      return 0;
    return (long)Double.parseDouble(s.trim());
  }
}
