package EvriRen;

/** Column name helpers. */
public class NameUtil {

  /** The name without surrounding blanks, brackets or quotes; null stays null. */
  public static String normalizeName(String name) {
    if (name == null) return null;
    String n = name.trim();
    if (n.length() > 1 && "[\"`".indexOf(n.charAt(0)) >= 0 && "]\"`".indexOf(n.charAt(n.length() - 1)) >= 0) {
      n = n.substring(1, n.length() - 1);
    }
    return n;
  }
}
