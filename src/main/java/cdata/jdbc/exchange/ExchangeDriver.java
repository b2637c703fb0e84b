/*
 * Implements a JDBC driver that registers itself with DriverManager when the class loads and opens
 * connections for URLs that begin with one of three prefixes. connect splits the URL into a prefix
 * and an option string, turns the caller's Properties and that string into settings on an
 * InternalConnection, initializes it, and wraps it as a JDBC Connection through StatementFactory.
 * getPropertyInfo does the same URL split and uses the same table of names and defaults, but it
 * connects to nothing and returns the merged values as a name-sorted DriverPropertyInfo array.
 * Both methods hold their own copy of the names and defaults, so a setting added to one has to be
 * added to the other.
 */
package cdata.jdbc.exchange;

import EvriRen.ConnectionStringParser;
import EvriRen.Messages;
import EvriRen.RuntimeKeyChecker;
import EvriRen.SqlException;
import EvriRen.StatementFactory;
import EvriRen.InternalConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ExchangeDriver implements Driver {

  static {
    // The message language is set before the instance is registered. Any exception from
    // registerDriver is swallowed, so loading the class never fails here, but the driver may then
    // be missing from DriverManager.
    Messages.setLanguage("en");
    try {
      DriverManager.registerDriver(new ExchangeDriver());
    } catch (Exception e) {}
  }

  /**
   * Returns the result of the machine key check, or an empty string when the check returns null or
   * throws, so callers never receive null. The one-element status array is created for the call
   * and then discarded, so any status it reports is lost.
   */
  public static String getRTK() {
    String rtk = null;
    try {
      rtk = RuntimeKeyChecker.checkMachineKey(13,new ExchangeDriver().getClass(),new int[1]);
    } catch (Exception e) {
    }
    return rtk == null ? "" : rtk;
  }

  /**
   * The three prefixes are "jdbc:rssbus:exchange", "jdbc:cdata:exchange" and "jdbc:exchange".
   * acceptsURL compares them against a lower-cased URL, so they must stay all lower case.
   */
  private static final String rssbusUrlPrefix = "jdbc" + ':' + "rssbus:exchange";
  private static final String cdataUrlPrefix = "jdbc" + ':' + "cdata:exchange";
  private static final String exchangeUrlPrefix = "jdbc" + ':' + "exchange";

  public boolean acceptsURL(String url) throws SQLException {
    url = url == null ? null : url.toLowerCase();
    return(url != null && (
           (url.startsWith(rssbusUrlPrefix)) ||
           (url.startsWith(cdataUrlPrefix)) ||
           (url.startsWith(exchangeUrlPrefix) && 
            !url.startsWith(exchangeUrlPrefix + ':' + '\\')) && !url.startsWith(exchangeUrlPrefix + ':' + '/' + '/')));
  }

  /**
   * Delegates with an empty Properties, so every setting comes from the URL or the built-in
   * defaults.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }

  public Connection connect(String url, Properties connectionProps) throws SQLException {

    // Returning null rather than throwing lets DriverManager pass a foreign URL on to other
    // registered drivers.
    if (!acceptsURL(url)) {
      return null;
    }

    String Optionsbuff = "";
    // The option string is everything after the prefix and one more character, the separator. For
    // example, "jdbc:exchange:User=a;Password=b" gives "User=a;Password=b". A URL that is exactly
    // a prefix gives an empty string. The cdata prefix does not start with the plain prefix, so
    // the order of these tests does not change which branch matches.
    if (url.toLowerCase().startsWith(rssbusUrlPrefix) && url.length() > rssbusUrlPrefix.length()) {
      Optionsbuff = url.substring(rssbusUrlPrefix.length() + 1);
    } else if (url.toLowerCase().startsWith(exchangeUrlPrefix) && url.length() > exchangeUrlPrefix.length()) {
      Optionsbuff = url.substring(exchangeUrlPrefix.length() + 1);
    } else if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()) {
      Optionsbuff = url.substring(cdataUrlPrefix.length() + 1);
    }

    Connection jconn = null;
    InternalConnection aconn = null;
    
    try {
      // A failure to create the internal connection is rethrown as SqlException carrying only the
      // message.
      aconn = new InternalConnection("JDBC Driver");
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
    // property names are matched without spaces and in lower case
    Properties cprops = new Properties();
    // Keys are normalized so that, for example, "Auth Scheme" and "AUTHSCHEME" both become
    // "authscheme" and match the lookups below. A key that is not a String throws
    // ClassCastException. Two keys that normalize to the same name leave only one of the two
    // values.
    for (Iterator itr = connectionProps.keySet().iterator(); itr.hasNext();) {
      String key = (String) itr.next();
      cprops.put(key.replace(" ", "").toLowerCase(), connectionProps.get(key));
    }    	
    try {
      // Every name below is set on each connect. A name the caller did not give takes the default
      // shown, for example pagesize "1000", timeout "60", platform "Exchange_Online" and
      // authscheme "BASIC".
      aconn.url = url;
      aconn.setProperty("AuthScheme",cprops.getProperty("authscheme", "BASIC").toString());
      aconn.setProperty("AutoCache",cprops.getProperty("autocache", "false").toString());
      aconn.setProperty("CacheConnection",cprops.getProperty("cacheconnection", "").toString());
      aconn.setProperty("CacheDriver",cprops.getProperty("cachedriver", "").toString());
      aconn.setProperty("CacheLocation",cprops.getProperty("cachelocation", "").toString());
      aconn.setProperty("CacheMetadata",cprops.getProperty("cachemetadata", "false").toString());
      aconn.setProperty("FirewallPassword",cprops.getProperty("firewallpassword", "").toString());
      aconn.setProperty("FirewallPort",cprops.getProperty("firewallport", "").toString());
      aconn.setProperty("FirewallServer",cprops.getProperty("firewallserver", "").toString());
      aconn.setProperty("FirewallType",cprops.getProperty("firewalltype", "NONE").toString());
      aconn.setProperty("FirewallUser",cprops.getProperty("firewalluser", "").toString());
      aconn.setProperty("ImpersonationType",cprops.getProperty("impersonationtype", "PrincipalName").toString());
      aconn.setProperty("ImpersonationUser",cprops.getProperty("impersonationuser", "").toString());
      aconn.setProperty("Location",cprops.getProperty("location", "").toString());
      aconn.setProperty("Logfile",cprops.getProperty("logfile", "").toString());
      aconn.setProperty("MaxLogFileSize",cprops.getProperty("maxlogfilesize", "").toString());
      aconn.setProperty("Offline",cprops.getProperty("offline", "false").toString());
      aconn.setProperty("Other",cprops.getProperty("other", "").toString());
      aconn.setProperty("PageSize",cprops.getProperty("pagesize", "1000").toString());
      aconn.setProperty("Password",cprops.getProperty("password", "").toString());
      aconn.setProperty("Platform",cprops.getProperty("platform", "Exchange_Online").toString());
      aconn.setProperty("ProxyAuthScheme",cprops.getProperty("proxyauthscheme", "").toString());
      aconn.setProperty("ProxyAutoDetect",cprops.getProperty("proxyautodetect", "True").toString());
      aconn.setProperty("ProxyPassword",cprops.getProperty("proxypassword", "").toString());
      aconn.setProperty("ProxyPort",cprops.getProperty("proxyport", "").toString());
      aconn.setProperty("ProxyServer",cprops.getProperty("proxyserver", "").toString());
      aconn.setProperty("ProxySSLType",cprops.getProperty("proxyssltype", "").toString());
      aconn.setProperty("ProxyUser",cprops.getProperty("proxyuser", "").toString());
      aconn.setProperty("PseudoColumns",cprops.getProperty("pseudocolumns", "").toString());
      aconn.setProperty("QueryCache",cprops.getProperty("querycache", "").toString());
      aconn.setProperty("Readonly",cprops.getProperty("readonly", "false").toString());
      aconn.setProperty("RTK",cprops.getProperty("rtk", ""));
      aconn.setProperty("Server",cprops.getProperty("server", "").toString());
      aconn.setProperty("SSLCert",cprops.getProperty("sslcert", "").toString());
      aconn.setProperty("Tables",cprops.getProperty("tables", "").toString());
      aconn.setProperty("Timeout",cprops.getProperty("timeout", "60").toString());
      aconn.setProperty("User",cprops.getProperty("user", "").toString());
      aconn.setProperty("Verbosity",cprops.getProperty("verbosity", "1").toString());
      // Options from the URL are set after the defaults and the Properties values, so for the same
      // name they are applied last. Their keys lose spaces but keep their case, and their values
      // are trimmed. A parse failure reaches the catch below.
      Hashtable<String, String> props = ConnectionStringParser.parse(Optionsbuff);
      Enumeration<String> enumerate = props.keys();
      while (enumerate.hasMoreElements()) {
        String key = enumerate.nextElement();
        String value = props.get(key).toString().trim();
        aconn.setProperty(key.replace(" ", ""), value);
      }

      // initialize runs before the connection is wrapped. Any exception from setting properties,
      // parsing, initializing or wrapping becomes a SqlException with the message only, and the
      // cause is not attached.
      aconn.initialize();
      jconn = StatementFactory.createConnection(aconn);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
    return jconn;
  }

  /**
   * Both version numbers are reported as 0.
   */
  public int getMajorVersion() {
    return 0;
  }

  public int getMinorVersion() {
    return 0;
  }

  /**
   * The driver reports that it is not JDBC compliant.
   */
  public boolean jdbcCompliant() {
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
  }

  /**
   * Reports the settings that the given URL and Properties would produce. It does not check
   * acceptsURL first, and it builds no connection.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties connectionProps) throws SQLException {

    // A null Properties is treated as empty, so every name below falls back to its default.
    if(connectionProps == null) {
      connectionProps = new java.util.Properties();
    }


    // Splits the URL the same way connect does, so the same option string is parsed here.
    String Optionsbuff = "";
    if (url.toLowerCase().startsWith(rssbusUrlPrefix) && url.length() > rssbusUrlPrefix.length()) {
      Optionsbuff = url.substring(rssbusUrlPrefix.length() + 1);
    } else if (url.toLowerCase().startsWith(exchangeUrlPrefix) && url.length() > exchangeUrlPrefix.length()) {
      Optionsbuff = url.substring(exchangeUrlPrefix.length() + 1);
    } else if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()) {
      Optionsbuff = url.substring(cdataUrlPrefix.length() + 1);
    }

    Hashtable ht = new Hashtable();
    // Unlike the lower-cased prefix tests above, this check is case-sensitive. A URL with a
    // mixed-case prefix leaves ht empty, and only Properties values and defaults are reported.
    if(url != null && (url.startsWith(exchangeUrlPrefix) || url.startsWith(rssbusUrlPrefix)|| url.startsWith(cdataUrlPrefix)))  {
      try {
        ht = ConnectionStringParser.parse(Optionsbuff);
      } catch (Exception e) {
        throw new SqlException(e.getMessage());
      }
    }

    // Copies the parsed options with spaces removed from the keys and the values trimmed. The key
    // case is kept, so only keys already in lower case line up with the names checked below.
    Hashtable<String, String> props = new Hashtable<String,String>();
    Enumeration<String> enumerate = ht.keys();
    while (enumerate.hasMoreElements()) {
      String key = enumerate.nextElement();
      String value = ht.get(key).toString().trim();
      props.put(key.replace(" ", ""), value);
    }

// Each name below is added under its lower-case form only when it is absent, so an option from the
// URL takes precedence over both Properties and the default.
String Name = "";
     String Value = "";

    Name = "AuthScheme";
    // Properties are read by the exact lower-case key. Unlike connect, their keys are not
    // normalized here, so a key such as "AuthScheme" or "page size" is not found and the default
    // is used instead.
    Value = connectionProps.getProperty("authscheme", "BASIC").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "AutoCache";
    Value = connectionProps.getProperty("autocache", "false").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "CacheConnection";
    Value = connectionProps.getProperty("cacheconnection", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "CacheDriver";
    Value = connectionProps.getProperty("cachedriver", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "CacheLocation";
    Value = connectionProps.getProperty("cachelocation", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "CacheMetadata";
    Value = connectionProps.getProperty("cachemetadata", "false").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "FirewallPassword";
    Value = connectionProps.getProperty("firewallpassword", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "FirewallPort";
    Value = connectionProps.getProperty("firewallport", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "FirewallServer";
    Value = connectionProps.getProperty("firewallserver", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "FirewallType";
    Value = connectionProps.getProperty("firewalltype", "NONE").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "FirewallUser";
    Value = connectionProps.getProperty("firewalluser", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ImpersonationType";
    Value = connectionProps.getProperty("impersonationtype", "PrincipalName").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ImpersonationUser";
    Value = connectionProps.getProperty("impersonationuser", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Location";
    Value = connectionProps.getProperty("location", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Logfile";
    Value = connectionProps.getProperty("logfile", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "MaxLogFileSize";
    Value = connectionProps.getProperty("maxlogfilesize", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Offline";
    Value = connectionProps.getProperty("offline", "false").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Other";
    Value = connectionProps.getProperty("other", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "PageSize";
    Value = connectionProps.getProperty("pagesize", "1000").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Password";
    Value = connectionProps.getProperty("password", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Platform";
    Value = connectionProps.getProperty("platform", "Exchange_Online").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ProxyAuthScheme";
    Value = connectionProps.getProperty("proxyauthscheme", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ProxyAutoDetect";
    Value = connectionProps.getProperty("proxyautodetect", "True").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ProxyPassword";
    Value = connectionProps.getProperty("proxypassword", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ProxyPort";
    Value = connectionProps.getProperty("proxyport", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ProxyServer";
    Value = connectionProps.getProperty("proxyserver", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ProxySSLType";
    Value = connectionProps.getProperty("proxyssltype", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "ProxyUser";
    Value = connectionProps.getProperty("proxyuser", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "PseudoColumns";
    Value = connectionProps.getProperty("pseudocolumns", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "QueryCache";
    Value = connectionProps.getProperty("querycache", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Readonly";
    Value = connectionProps.getProperty("readonly", "false").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "RTK";
    Value = connectionProps.getProperty("rtk", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Server";
    Value = connectionProps.getProperty("server", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "SSLCert";
    Value = connectionProps.getProperty("sslcert", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Tables";
    Value = connectionProps.getProperty("tables", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Timeout";
    Value = connectionProps.getProperty("timeout", "60").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "User";
    Value = connectionProps.getProperty("user", "").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }
    Name = "Verbosity";
    Value = connectionProps.getProperty("verbosity", "1").toString();
    if(!props.containsKey(Name.toLowerCase())) {
      props.put(Name.toLowerCase(), Value);
    }

    // The names are lower-cased and sorted, so the array comes back in alphabetical order no
    // matter what order the Hashtable yields.
    List<String> lnames = new ArrayList<String>();
    for (Enumeration them = props.keys(); them.hasMoreElements();) {
      lnames.add(((String) them.nextElement()).toLowerCase());
    }
    Collections.sort(lnames);

    List<DriverPropertyInfo> infoList = new ArrayList<DriverPropertyInfo>();    
    for (int i = 0; i < lnames.size(); i++) {
      String lname = lnames.get(i);
      String lvalue = props.get(lname);
      // The user and password entries are reported with one trailing space on the name, "user "
      // and "password ", while their values are looked up before the space is added.
      if (lname.equalsIgnoreCase("user")) {
        lname += ' ';
      }
      else if (lname.equalsIgnoreCase("password")) {
        lname += ' ';
      }
      infoList.add(createPropertyInfo(lname, lvalue));
    }

    return infoList.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Builds an entry with a null description, and the value is set from the merged string.
   */
  private DriverPropertyInfo createPropertyInfo(String key, String value) {
    DriverPropertyInfo pi = new DriverPropertyInfo(key,null);
    pi.value = value == null ? null : value.toString();
    return pi;
  }

}
