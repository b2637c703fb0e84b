package EvriRen;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Posts a SOAP text over HTTP (HTTPS through the JDK) and keeps the response. It sends the
 * content type, the user agent, the cookies and the Authorization the auth scheme asks for (0
 * BASIC, 3 NONE; 4 NTLM goes through postNtlm), through a proxy or firewall when one is set, within
 * the timeout. Options are set as "Name=value" through config; the sent headers, the sent body
 * (with TransferredRequest=On) and the received headers are kept for the log.
 */
public class SoapRequest {
  private String url;
  private String body = "";
  private int timeout;
  private String user;
  private String password;
  private String contentType;
  private int authScheme;
  private String firewallHost;
  private int firewallPort;
  private String firewallUser;
  private String firewallPassword;
  private int firewallType;
  private String proxyServer;
  private int proxyPort;
  private String proxyUser;
  private String proxyPassword;
  private int proxyAuthScheme;
  private final Hashtable<String, String> options = new Hashtable<String, String>();
  private String response;
  private String responseHeaders = "";

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Timeout in seconds; 0 means none.
   */
  public void setTimeout(int seconds) {
    timeout = seconds;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setAuthScheme(int scheme) {
    authScheme = scheme;
  }

  public int getAuthScheme() {
    return authScheme;
  }

  public void resetFirewall() {
    firewallHost = firewallUser = firewallPassword = null;
    firewallPort = firewallType = 0;
  }

  public void setFirewallHost(String host) {
    firewallHost = host;
  }

  public void setFirewallPort(int port) {
    firewallPort = port;
  }

  public void setFirewallUser(String user) {
    firewallUser = user;
  }

  public void setFirewallPassword(String password) {
    firewallPassword = password;
  }

  /**
   * 1 tunnel (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5.
   */
  public void setFirewallType(int type) {
    firewallType = type;
  }

  public void resetProxy() {
    proxyServer = proxyUser = proxyPassword = null;
    proxyPort = proxyAuthScheme = 0;
  }

  public void setProxyServer(String server) {
    proxyServer = server;
  }

  public void setProxyPort(int port) {
    proxyPort = port;
  }

  public void setProxyUser(String user) {
    proxyUser = user;
  }

  public void setProxyPassword(String password) {
    proxyPassword = password;
  }

  /**
   * Proxy detection from system settings is not available in Java; an explicit proxy is used.
   */
  public void setProxyAutoDetect(int detect) {
  }

  public void setProxyAuthScheme(int scheme) {
    proxyAuthScheme = scheme;
  }

  /**
   * "Name=value" sets an option and returns the value; "Name" returns the option's value or "".
   */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0)
      return StringUtils.toText(options.get(setting.toLowerCase()));
    String value = setting.substring(eq + 1);
    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
      value = value.substring(1, value.length() - 1);
    options.put(setting.substring(0, eq).trim().toLowerCase(), value);
    return value;
  }

  public void setRequestBody(String body) {
    this.body = body;
  }

  /**
   * Posts the body to the URL. The response text stays readable when the server answers with an
   * error status, which then raises a ServiceException, as does a failed connection.
   */
  public void post(String url) throws ServiceException {
    response = null;
    responseHeaders = "";
    if ("on".equalsIgnoreCase(options.get("transferredrequest")))
      options.put("transferredrequest", body);
    int status;
    if (authScheme == 4)
      status = postNtlm(url);
    else if (authScheme == 0 && !StringUtils.isNullOrEmpty(user))
      status = exchange(url, "Basic " + base64(user + ":" + StringUtils.toText(password)));
    else
      status = exchange(url, null);
    String record = options.get("recordtofile");
    if (!StringUtils.isNullOrEmpty(record)) {
      try (OutputStream out = new FileOutputStream(record, true)) {
        out.write(StringUtils.toText(response).getBytes(StandardCharsets.UTF_8));
      }
      catch (Exception e) {
        throw new ServiceException("HttpError", "The response could not be recorded: " + e.getMessage());
      }
    }
    if (status >= 400)
      throw new ServiceException("HttpError [" + status + "]", firstLine(responseHeaders));
  }

  /**
   * Auth scheme 4: the NTLM challenge round, built on exchange(). The negotiate message goes out,
   * the 401's WWW-Authenticate NTLM challenge is read with HeaderParser, and the authenticate
   * message is sent on the same kept-alive connection.
   */
  private int postNtlm(String url) throws ServiceException {
    NtlmAuth auth = new NtlmAuth(false);
    String userName = StringUtils.toText(user), secret = StringUtils.toText(password);
    int status = exchange(url, "NTLM " + Base64.getEncoder().encodeToString(auth.buildToken(url, userName, "", secret, "", new byte[0])));
    Vector headers = new Vector();
    HeaderParser.parseHeaders(headers, responseHeaders);
    for (int i = 0; status == 401 && i < headers.size(); i++) {
      HttpHeader h = (HttpHeader)headers.elementAt(i);
      if (h.hasName("WWW-Authenticate") && h.getValue().regionMatches(true, 0, "NTLM ", 0, 5)) {
        byte[] challenge = Base64.getDecoder().decode(h.getValue().substring(5).trim());
        return exchange(url, "NTLM " + Base64.getEncoder().encodeToString(auth.buildToken(url, userName, "", secret, "", challenge)));
      }
    }
    return status;
  }

  /**
   * One HTTP round: posts the body with the given Authorization (or none), keeps the response
   * headers and text and returns the status.
   */
  private int exchange(String url, String authorization) throws ServiceException {
    HttpURLConnection connection = null;
    StringBuilder sent = new StringBuilder();
    try {
      connection = (HttpURLConnection)new URL(url).openConnection(proxy());
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setConnectTimeout(timeout * 1000);
      connection.setReadTimeout(timeout * 1000);
      connection.setInstanceFollowRedirects(false);
      header(connection, sent, "Content-Type", contentType);
      header(connection, sent, "User-Agent", options.get("useragent"));
      header(connection, sent, "Cookie", options.get("httpcookies"));
      header(connection, sent, "Authorization", authorization);
      if (!StringUtils.isNullOrEmpty(proxyServer) && proxyAuthScheme == 0 && !StringUtils.isNullOrEmpty(proxyUser))
        header(connection, sent, "Proxy-Authorization", "Basic " + base64(proxyUser + ":" + StringUtils.toText(proxyPassword)));
      else if (firewallType == 1 && !StringUtils.isNullOrEmpty(firewallUser))
        header(connection, sent, "Proxy-Authorization", "Basic " + base64(firewallUser + ":" + StringUtils.toText(firewallPassword)));
      options.put("sentheaders", "POST " + url + "\r\n" + sent);
      byte[] data = body.getBytes(StandardCharsets.UTF_8);
      // A streamed request drops its connection on a 401, and NTLM needs that connection kept.
      if (authScheme != 4)
        connection.setFixedLengthStreamingMode(data.length);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(data);
      }
      int status = connection.getResponseCode();
      StringBuilder received = new StringBuilder();
      for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
        for (String v : h.getValue())
          received.append(h.getKey() == null ? "" : h.getKey() + ": ").append(v).append("\r\n");
      }
      responseHeaders = received.toString();
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      response = in == null ? "" : read(in);
      return status;
    }
    catch (Exception e) {
      throw new ServiceException("HttpError", "The request to " + url + " failed: " + e);
    }
  }

  private Proxy proxy() {
    if (!StringUtils.isNullOrEmpty(proxyServer))
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort > 0 ? proxyPort : 80));
    if (!StringUtils.isNullOrEmpty(firewallHost) && firewallType == 1)
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : 80));
    if (!StringUtils.isNullOrEmpty(firewallHost) && (firewallType == 2 || firewallType == 3))
      return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : 1080));
    return Proxy.NO_PROXY;
  }

  private static void header(HttpURLConnection connection, StringBuilder sent, String name, String value) {
    if (StringUtils.isNullOrEmpty(value))
      return;
    connection.setRequestProperty(name, value);
    sent.append(name).append(": ").append(value).append("\r\n");
  }

  private static String read(InputStream in) throws IOException {
    try (InputStream input = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = input.read(buffer)) > 0;)
        out.write(buffer, 0, n);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
  }

  private static String base64(String s) {
    return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  private static String firstLine(String headers) {
    int end = headers.indexOf("\r\n");
    return end < 0 ? headers : headers.substring(0, end);
  }

  public String getResponse() {
    return response;
  }

  public String getResponseHeaders() {
    return responseHeaders;
  }
}
