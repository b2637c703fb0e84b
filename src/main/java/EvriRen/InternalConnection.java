package EvriRen;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection behind the JDBC objects: its properties (names compare without case), its log,
 * and the inputs that the EWS operations read from it.
 */
public class InternalConnection {

  /**
   * The one mapping from the connection's properties to the input names the operations read:
   * input name, then property name.
   */
  private static final String[][] OPERATION_INPUTS = {
    {"server", "Server"}, {"user", "User"}, {"password", "Password"},
    {"authscheme", "AuthScheme"}, {"timeout", "Timeout"}, {"platform", "Platform"},
    {"ImpersonationUser", "ImpersonationUser"}, {"ImpersonationType", "ImpersonationType"},
    {"pagesize", "PageSize"}, {"logfile", "Logfile"}, {"verbosity", "Verbosity"},
    {"firewall_server", "FirewallServer"}, {"firewall_port", "FirewallPort"},
    {"firewall_user", "FirewallUser"}, {"firewall_password", "FirewallPassword"},
    {"firewall_type", "FirewallType"}, {"proxy_server", "ProxyServer"}, {"proxy_port", "ProxyPort"},
    {"proxy_user", "ProxyUser"}, {"proxy_password", "ProxyPassword"},
    {"proxy_authscheme", "ProxyAuthScheme"}, {"proxy_auto", "ProxyAutoDetect"},
    {"proxy_ssltype", "ProxySSLType"}};

  public String url;
  public boolean hasWarnings;

  private final String clientName;
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private int verbosity = 1;

  public InternalConnection(String clientName) throws Exception {
    this.clientName = clientName;
  }

  public void setProperty(String name, String value) {
    properties.put(name, value);
  }

  /** The value of a property, or "" when it was never set. */
  public String getProperty(String name) {
    String value = properties.get(name);
    return value == null ? "" : value;
  }

  /** Checks the numeric properties and readies the log. */
  public void initialize() throws Exception {
    verbosity = number("Verbosity", 1);
    number("Timeout", 60);
    number("PageSize", 1000);
    log(clientName + ": connecting to [" + getProperty("Server") + "]", 2);
  }

  private int number(String name, int otherwise) throws Exception {
    String value = getProperty(name).trim();
    if (value.length() == 0) return otherwise;
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new Exception("The value [" + value + "] of " + name + " is not a number.");
    }
  }

  /** Appends the message to the Logfile when its level is at most the Verbosity. */
  public void log(String msg, int level) {
    String file = getProperty("Logfile");
    if (level > verbosity || file.length() == 0) return;
    try {
      Logger.forFile(file).log(level, msg);
    } catch (Exception e) {
      hasWarnings = true;
    }
  }

  /** The connection's properties under the input names of the EWS operations. */
  public Map<String, String> operationInputs() {
    Map<String, String> inputs = new LinkedHashMap<String, String>();
    for (String[] pair : OPERATION_INPUTS) {
      inputs.put(pair[0], getProperty(pair[1]));
    }
    return inputs;
  }
}
