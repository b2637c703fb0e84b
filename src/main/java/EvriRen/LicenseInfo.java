package EvriRen;

/** Reads the licence type that an installed machine key names. */
public class LicenseInfo {

  /**
   * The licence type of a machine key. No key format is known to this build, so no key (and in
   * particular the empty key of a machine with none installed) names a licence type: the answer
   * is the empty string.
   */
  public static String LIC_TYPE_OF_LICENSE(String machineKey) {
    return "";
  }
}
