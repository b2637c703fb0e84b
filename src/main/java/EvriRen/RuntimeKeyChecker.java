package EvriRen;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The licence check of the driver and its daemon. No licence key is installed with this build,
 * so every check refuses and no trial is granted.
 */
public class RuntimeKeyChecker {

  /**
   * Checks the runtime key given to a connection or the daemon. Always refuses: no valid key is
   * installed. <code>status[0]</code> stays 0, so no trial is granted.
   */
  public static void checkRuntimeKey(int productId, Class<?> cls, String runtimeKey, int[] status)
      throws SQLException {
    throw refusal();
  }

  /** Checks the key installed on this machine. Always refuses: none is installed. */
  public static String checkMachineKey(int productId, Class<?> cls, int[] status) throws SQLException {
    throw refusal();
  }

  /** The key installed on this machine: none. */
  public static String GetMachineKey() {
    return "";
  }

  /**
   * The node id of this machine: its host name and network addresses, hashed, as five groups of
   * four hexadecimal digits.
   */
  public static String LIC_GETNODEID() {
    TreeSet<String> parts = new TreeSet<String>();
    try {
      parts.add(InetAddress.getLocalHost().getHostName());
    } catch (Exception e) {
    }
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] mac = ni.getHardwareAddress();
        if (mac != null && mac.length > 0) parts.add(hex(mac));
        for (InetAddress a : Collections.list(ni.getInetAddresses())) {
          if (!a.isLoopbackAddress()) parts.add(a.getHostAddress());
        }
      }
    } catch (Exception e) {
    }
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(
          String.join("|", parts).getBytes(StandardCharsets.UTF_8));
      String hex = hex(hash);
      StringBuilder id = new StringBuilder();
      for (int i = 0; i < 5; i++) {
        if (i > 0) id.append('-');
        id.append(hex, i * 4, i * 4 + 4);
      }
      return id.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
    return sb.toString();
  }

  private static SQLException refusal() {
    return new SQLException("No valid license is installed for this product on this machine (node id "
        + LIC_GETNODEID() + ").");
  }
}
