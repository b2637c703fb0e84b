package EvriRen;

/**
 * Name comparison for column and schema names.
 */
public class TextUtil {
  /**
   * Whether two names are the same without regard to case.
   */
  public static boolean matches(String a, String b) {
    return StringUtils.equalsIgnoreCase(a, b);
  }
}
