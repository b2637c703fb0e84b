package EvriRen;

/**
 * XML text helpers.
 */
public class XmlUtils {
  /**
   * Escapes the five XML special characters; "" for null.
   */
  public static String escape(String s) {
    return StringUtils.toText(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }
}
