/*
 * Static helpers for Exchange web service calls. configureConnection copies connection,
 * authentication, Kerberos, firewall and proxy inputs onto a SoapRequest, and the log methods
 * write that request's traffic with credential headers masked. Other helpers build request XML
 * fragments for folder ids, impersonation and selected field URIs, map destinations to item types
 * and result paths, and reformat dates. The recurrence type and duration live in static fields
 * shared by all callers: applyRecurrence must fill them before getRecurrenceType or
 * getRecurrenceDuration is called, and the getters throw while a field is empty.
 */
package EvriRen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ExchangeUtils
{
  public static String providerName = "ews";

  /**
   * Input descriptors for logging, appended at the end of allConnectionFields. logRequestResponse
   * and logError read "logfile", and logRequestResponse reads "verbosity".
   */
  public static String logFields =
        "<input name=logfile      " +
             "desc='Specifies a file where the request and response XML is logged.'/>" +
        "<input name=verbosity    " +
             "desc='An integer describing the level of logging detail to use.'/>";

  /**
   * The three basic connection inputs; only server is marked required.
   */
  public static String connectionFields =
        "<input name=server         desc='The URL to use for connecting to the Exchange server.' required=true />" +
        "<input name=user           desc='The user to use for authenticating to the Exchange server.' required=false />" +
        "<input name=password       desc='The password to use for authenticating to the Exchange server.' required=false />";

  /**
   * Extends connectionFields with the cookie, authentication-scheme, Kerberos, firewall, proxy and
   * logging inputs that configureConnection and the log methods read. The firewall and proxy
   * entries name the setting they come from in a source attribute.
   */
  public static String allConnectionFields = connectionFields +
        "<input name=cookies        desc='The cookies to use for authenticating to the online Exchange server.' />" +
        "<input name=authscheme\t\t  desc='The scheme to use when authenticating to the Exchange server.' " +
          "values='BASIC,DIGEST,FORMS,NONE,NTLM,NEGOTIATE,PROPRIETARY' default='BASIC' />" +
        "<input name=kerberosspn    desc='The Service Principal Name for the Kerberos Domain Controller.' />" +
        "<input name=usesso         desc='Whether or not to use Single Sign-On to authenticate to Exchange.' />" +
        "<input name='kerberoskdc'       " +
                        "desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>" +
        "<input name='kerberosrealm'     " +
                        "desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>" +
        "<input name='firewall_server'   desc='IP Address or host name of the firewall.' " +
        		"source='firewall_host' />" +
        "<input name='firewall_port'     desc='Port number of the firewall.' " +
        		"source='firewall_port' />" +
        "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' " +
        		"source='firewall_user' />" +
        "<input name='firewall_password' desc='Password used to authenticate with the firewall.' " +
        		"source='firewall_password' />" +
        "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' " +
        			"source='firewall_type' default='NONE'/>" +

        "<input name='proxy_server'      desc='IP Address or host name of the proxy server used " +
                    "for the request.' source='proxy_server' />" +
        "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows " +
                    "system settings. This takes precedence over other proxy settings and is not " +
                    "available in Java.' source='proxy_auto' " +
                    "value='TRUE,FALSE' default='FALSE' />" +
        "<input name='proxy_port'        desc='Port number of the proxy server.' " +
                    "source='proxy_port' />" +
        "<input name='proxy_user'        desc='User ID used to authenticate with the proxy " +
                    "server.' source='proxy_user' />" +
        "<input name='proxy_password'    desc='Password used to authenticate with the proxy " +
                    "server.' source='proxy_password' />" +
        "<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  " +
                    "values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
        "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
        "<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  " +
                    "values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +
        logFields;

  /**
   * Filled by buildImpersonation: {0} is the id type, used as both the opening and closing element
   * name, and {1} is the value placed inside it.
   */
  private static String impersonationTemplate =
        "    <t:ExchangeImpersonation>\r\n" +
        "      <t:ConnectingSID>\r\n" +
        "        <t:{0}>{1}</t:{0}>\r\n" +
        "      </t:ConnectingSID>\r\n" +
        "    </t:ExchangeImpersonation>\r\n";

  /**
   * Used by buildFolderIds for well-known folder names listed in folderNames.
   */
  private static String distinguishedFolderTemplate =
        "        <t:DistinguishedFolderId Id=\"{0}\"/>\r\n";

  /**
   * Used by buildFolderIds when folders are given as plain ids.
   */
  private static String folderTemplate =
        "        <t:FolderId Id=\"{0}\"/>\r\n";

  public static String operationsProviderName = "ewsops";

  /**
   * Path of the SOAP fault element within a response envelope.
   */
  public static String faultXPath = "/Envelope/Body/Fault";

  /**
   * Input pattern of formatDateTime; its output uses dateTimeFormatPattern.
   */
  public static String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
  public static String dateTimeFormatPattern = "M/d/yyyy h:mm:ss aaa";

  /**
   * Row key that applyResults reads for each item's title; itemDescriptionKey below plays the same
   * part for the description.
   */
  public static String itemTitleKey = "_item_title_";
  public static String itemDescriptionKey = "_item_desc_";

  public static final int CONSTANT_0 = 0;
  public static final int CONSTANT_1 = 1;
  public static final int CONSTANT_2 = 2;
  public static final int CONSTANT_3 = 3;
  public static final int CONSTANT_4 = 4;
  public static final int CONSTANT_5 = 5;
  public static final int CONSTANT_6 = 6;
  public static final int CONSTANT_7 = 7;

  private static Hashtable recurrenceCache;

  /**
   * The result paths chosen by itemPathFor, one per destination kind; messagePath is the fallback.
   */
  private static String messagePath = "/Items/Message";
  private static String contactPath = "/Items/Contact";
  private static String calendarItemPath = "/Items/CalendarItem";
  private static String taskPath = "/Items/Task";
  private static String folderPath = "/Folders/Folder";

  private static String calendarRecurrenceTypeField = "";
  private static String calendarRecurrenceDurationField = "";
  private static String calendarRecurrencePath = "";

  private static String taskRecurrenceTypeField = "";
  private static String taskRecurrenceDurationField = "";
  private static String taskRecurrencePath = "";

  /**
   * Set by setRecurrenceType and read by getRecurrenceType. Being static, a value persists across
   * calls until it is set again. recurrenceDuration below works the same way with its own setter
   * and getter.
   */
  private static String recurrenceType = "";
  private static String recurrenceDuration = "";

  private static String yearlyRecurrenceTypes = "Relative" +
    "YearlyRecurrence,AbsoluteYearlyRecurrence,RelativeMonthlyRecurrence,Absolute" +
    "MonthlyRecurrence,WeeklyRecurrence,DailyRecurrence";

  private static String endRecurrenceTypes =
    "NoEndRecurrence,EndDateRecurrence,NumberedRecurrence";

  /**
   * The well-known folder names buildFolderIds accepts in distinguished mode; their order here
   * decides the order of the generated elements.
   */
  public static String folderNames =
        "calendar,contacts,deleteditems,drafts,inbox,journal," +
        "notes,outbox,sentitems,tasks,msgfolderroot,root,junkemail,searchfolders,voicemail," +
        "recoverableitemsroot,recoverableitemsdeletions,recoverableitemsversions," +
        "recoverableitemspurges,archiveroot,archivemsgfolderroot,archivedeleteditems," +
        "archiveinbox,archiverecoverableitemsroot,archiverecoverableitemsdeletions," +
        "archiverecoverableitemsversions,archiverecoverableitemspurges," +
        "syncissues,conflicts,localfailures,serverfailures,recipientcache,quickcontacts," +
        "conversationhistory,adminauditlogs,todosearch,mycontacts,directory,imcontactlist," +
        "peopleconnect,favorites";

  public static String recurrenceFieldNames = "Recurrence_Type,Recurrence_Duration";

  public static String serverVersion = "Exchange2013_SP1";

  /**
   * Sets URL, timeout, credentials and content type first, then adds cookie, logging, user-agent,
   * authentication, Kerberos, firewall and proxy settings. Firewall and proxy are touched only
   * when their server input is non-empty.
   */
  public static void configureConnection(InputParameters pp, SoapRequest trans)
                                           throws ServiceException {

    trans.setUrl(pp.getValue("server"));
    // The timeout text is parsed by NumberParser and narrowed to int.
    trans.setTimeout((int)NumberParser.parse(pp.getValue("timeout")));
    trans.setUser(pp.getValue("user"));
    trans.setPassword(pp.getValue("password"));
    trans.setContentType("text/xml; charset=utf-8");

    String cookies = pp.getValue("cookies");
    // An empty or missing cookies input adds no HttpCookies setting.
    if (StringUtils.isNullOrEmpty(cookies) == false) {
      if (cookies.equals("*"))
        cookies = emptyIfBlank(pp.getValue("server"));

      trans.config("HttpCookies=" + cookies);
    }

    // Keep the transferred request when a log file is given
    if (StringUtils.isNullOrEmpty(pp.getValue("logfile")) == false)
      trans.config("TransferredRequest=On");

    String recordtofile = pp.getValue("recordtofile");
    // The path is wrapped in double quotes inside the config string.
    if (StringUtils.isNullOrEmpty(recordtofile) == false)
      trans.config("RecordToFile=\"" + recordtofile + "\"");

    trans.config("UserAgent=Sample Connector Engine - www.vendor.example");

    // authscheme must be present because toLowerCase runs on it directly. Matching ignores case,
    // and a value that matches no branch sets no scheme.
    String authScheme = pp.getValue("authscheme").toLowerCase();

    // Scheme codes run from 0 for basic to 5 for negotiate; logRequestResponse relies on 5 meaning
    // negotiate when it writes the Kerberos log.
    if (authScheme.equals("basic"))
      trans.setAuthScheme(0);
    else if (authScheme.equals("digest"))
      trans.setAuthScheme(1);
    else if (authScheme.equals("proprietary"))
      trans.setAuthScheme(2);
    else if (authScheme.equals("none"))
      trans.setAuthScheme(3);
    else if (authScheme.equals("ntlm"))
      trans.setAuthScheme(4);
    else if (authScheme.equals("negotiate")){
      trans.setAuthScheme(5);
      // Realm and KDC are applied only with negotiate, whereas kerberosspn below is applied for
      // every scheme.
      trans.config("AutoSetKerberosProps=true");

      String kerberosrealm = pp.getValue("kerberosrealm");
      if (StringUtils.isNullOrEmpty(kerberosrealm) == false)
        trans.config("KerberosRealm=" + kerberosrealm);

      String kerberoskdc = pp.getValue("kerberoskdc");
      if (StringUtils.isNullOrEmpty(kerberoskdc) == false)
        trans.config("KerberosKDC=" + kerberoskdc);
    }

    String kerberosspn = pp.getValue("kerberosspn");
    if (StringUtils.isNullOrEmpty(kerberosspn) == false) {
      trans.config("KerberosSPN=\"" + kerberosspn + "\"");
    }

    // set firewall settings
    if (StringUtils.isNullOrEmpty(pp.getValue("firewall_server")) == false) {
      trans.resetFirewall();
      trans.setFirewallHost(pp.getValue("firewall_server"));
      trans.setFirewallPort((int)NumberParser.parse(pp.getValue("firewall_port")));
      trans.setFirewallUser(pp.getValue("firewall_user"));
      trans.setFirewallPassword(pp.getValue("firewall_password"));

      // When firewall_server is given, firewall_type must be present for toLowerCase. "none" and
      // unknown values set no firewall type.
      String fwtype = pp.getValue("firewall_type").toLowerCase();
      if (fwtype.equals("tunnel"))
        trans.setFirewallType(1);
      else if (fwtype.equals("socks4"))
        trans.setFirewallType(2);
      else if (fwtype.equals("socks5"))
        trans.setFirewallType(3);
    }

    // set proxy settings
    if (StringUtils.isNullOrEmpty(pp.getValue("proxy_server")) == false) {
      trans.resetProxy();
      trans.setProxyServer(pp.getValue("proxy_server"));
      trans.setProxyPort((int)NumberParser.parse(pp.getValue("proxy_port")));
      trans.setProxyUser(pp.getValue("proxy_user"));
      trans.setProxyPassword(pp.getValue("proxy_password"));
      trans.setProxyAutoDetect(0);

      // Starting from "" lets a missing proxy_authscheme fall through every branch, so no proxy
      // scheme is set. The codes 0 to 5 match those of authscheme.
      String proxyAuthScheme = "";
      if (StringUtils.isNullOrEmpty(pp.getValue("proxy_authscheme")) == false)
        proxyAuthScheme = pp.getValue("proxy_authscheme").toLowerCase();

      if (proxyAuthScheme.equals("basic"))
        trans.setProxyAuthScheme(0);
      else if (proxyAuthScheme.equals("digest"))
        trans.setProxyAuthScheme(1);
      else if (proxyAuthScheme.equals("proprietary"))
        trans.setProxyAuthScheme(2);
      else if (proxyAuthScheme.equals("none"))
        trans.setProxyAuthScheme(3);
      else if (proxyAuthScheme.equals("ntlm"))
        trans.setProxyAuthScheme(4);
      else if (proxyAuthScheme.equals("negotiate"))
        trans.setProxyAuthScheme(5);
    }
  }

  /*
   Returns a string containing folder nodes,
   if distinguished is true then we're using distinguished
   folder names (only folders specified in folderNames will be returned)
   */
  public static String buildFolderIds(String folders,
                                      boolean distinguished) throws
          ServiceException {

    // Starts empty, so a call that matches no folder returns "".
    String result = "";

    // Walks the known names, not the requested ones, so output follows folderNames order; unknown
    // names are dropped and a name repeated in the input is emitted once. For example,
    // "inbox,foo,calendar" yields calendar and then inbox.
    if (distinguished) {
      String[] distinguishedFolderNames = StringUtils.split(folderNames,false, ',');

      for (String distinguishedFolderName: distinguishedFolderNames) {

        // "*" emits every known folder name.
        if (folders.equals("*") == false) {

          // The requested list is split again for each known name.
          String[] folderNames = StringUtils.split(folders,false, ',');

          for (String folderName: folderNames) {
            if (distinguishedFolderName.equals(folderName)) {
              result += StringUtils.format(distinguishedFolderTemplate,
                                                 new String[] {folderName});
              break;
            }
          }
        }
        else {
          result += StringUtils.format(distinguishedFolderTemplate,
                                           new String[] {distinguishedFolderName});
        }
      }
    }
    else {

      // Plain ids are emitted one per name in input order, with no filtering and no removal of
      // repeats.
      String[] folderNames = StringUtils.split(folders,false, ',');

      for (String folderName: folderNames) {
        result += StringUtils.format(folderTemplate,
                                         new String[] {folderName});
      }
    }
    return result;
  }

  /**
   * Returning "" for an empty email lets callers append the result without checking it first.
   */
  public static String buildImpersonation(String email, String idType) {
    if (StringUtils.isNullOrEmpty(email) == false)
      return StringUtils.format(impersonationTemplate,
                                    new String[] {idType,email});
    else
      return "";
  }

  /**
   * Writes nothing when logfile is empty. Exceptions are caught and dropped, so a logging failure
   * never fails the request.
   */
  public static void logRequestResponse(InputParameters pp, SoapRequest trans)
                                         throws ServiceException {
    try {
      String logfile = pp.getValue("logfile");

      if (StringUtils.isNullOrEmpty(logfile) == false) {

        // Only verbosity "3" together with negotiate (scheme 5) adds the Kerberos log, and it is
        // written at level 3.
        if ("3".equals(pp.getValue("verbosity"))) {
          if (trans.getAuthScheme() == 5)
            Logger.forFile(logfile).log(3,"\r\nKerberosLog:" +
                trans.config("KerberosLog"));
        }

        // TransferredRequest holds content here only because configureConnection enables it
        // whenever a logfile is given, the same condition checked above. Sent headers pass through
        // maskCredentials first.
        Logger.forFile(logfile).log(2,"\r\nRequest:" +
                                  maskCredentials(trans.config("SentHeaders")) + "\r\n" +
                                  trans.config("TransferredRequest"));

        Logger.forFile(logfile).log(2,"\r\nResponse:" +
                                  trans.getResponseHeaders() +
                                  "\r\n" + StringUtils.toText(trans.getResponse()));
      }

    }
    catch (Exception e) {}
  }

  // hides credential headers before they are written to the log
  private static String maskCredentials(String headers) {
    if (headers == null)
      return headers;

    // Multiline and case-insensitive, so every header line named Authorization,
    // Proxy-Authorization or Cookie has its value replaced. For example, "authorization: Basic
    // abc" becomes "authorization: ***", with the header name kept as written.
    return headers.replaceAll("(?im)^((?:Proxy-)?Authorization|Cookie):.*$", "$1: ***");
  }

  /**
   * Writes only the exception message, at level 3, and only when logfile is set; exceptions raised
   * while logging are dropped.
   */
  public static void logError(InputParameters pp, Exception ex) throws
      ServiceException {
    try {
      String logfile = pp.getValue("logfile");
      if (StringUtils.isNullOrEmpty(logfile) == false)
        Logger.forFile(logfile).log(3,
                                  "\r\nError returned:" +
                                  ex.getMessage());
    }
    catch (Exception e) {}
  }

  public static void logRequestError(InputParameters pp, SoapRequest trans, Exception ex) throws
      ServiceException {

    // The request and response go to the log before the error message, so the error follows the
    // traffic that caused it.
    logRequestResponse(pp,trans);
    logError(pp, ex);

  }

  /**
   * Returns the FieldURI elements for the fieldname entries named in select, or for every entry
   * when select is "*".
   */
  public static String buildFieldUris(InputParameters pp) throws ServiceException {

    String selectColCSV = pp.getValue("select");

    String fielduritemplate =
          "          <t:FieldURI FieldURI=\"{0}\" />\r\n";
    String fieldindexedfielduritemplate =
          "          <t:IndexedFieldURI FieldURI=\"{0}\" FieldIndex=\"{1}\" />\r\n";

    // convert the selectcols to lowercase
    selectColCSV = selectColCSV.toLowerCase();

    String filterFields = "";

    // Each alternative can hold only when select is non-empty, so the method returns "" exactly
    // when select is empty.
    if (!(selectColCSV.indexOf("itemid") > 0 &&
          selectColCSV.indexOf("itemchangekey") > 0 &&
          selectColCSV.length() > "itemid".length() + ",".length() +
          "itemchangeky".length()
          ||
          selectColCSV.indexOf("itemid") > 0 &&
          selectColCSV.length() > "itemid".length()
          ||
          selectColCSV.indexOf("itemchangekey") > 0 &&
          selectColCSV.length() > "itemchangekey".length()
          ||
          selectColCSV.length() > 0
          ))
      return "";

    for (int i = 0; i < pp.getCount("fieldname"); i++) {

      String fieldname = pp.getIndexedValue("fieldname",i).toLowerCase();

      // The match wraps select in commas with its spaces removed, so whole names match and parts
      // of names do not. For example, "itemid, subject" becomes ",itemid,subject,", which contains
      // ",subject," but not ",sub,".
      if (StringUtils.isNullOrEmpty(pp.getIndexedValue("fielduri",i)) == false) {   // fields without a field URI are skipped
        // '*' selects every field
        if (selectColCSV.equals("*") ||
            ("," + selectColCSV.replace(" ", "") + ",").indexOf("," + fieldname + ",") > -1) {
          // A field without a fieldindex becomes a plain FieldURI; a field with one becomes an
          // IndexedFieldURI.
          if (StringUtils.isNullOrEmpty(pp.getIndexedValue("fieldindex",i))) {
            // Repeats are skipped by searching the text built so far for the formatted element.
            // The same URI with a different index still counts as new.
            if (filterFields.indexOf(StringUtils.format(fielduritemplate,new String[] {pp.getIndexedValue("fielduri",i)})) < 0)
              filterFields += StringUtils.format(fielduritemplate,
                                            new String[] {
                                            pp.getIndexedValue("fielduri",i)});
          }
          else {
            if (filterFields.indexOf(StringUtils.format(fieldindexedfielduritemplate,new String[] {pp.getIndexedValue("fielduri",i),pp.getIndexedValue("fieldindex",i)})) < 0)
              filterFields += StringUtils.format(fieldindexedfielduritemplate,
                                            new String[] {
                                            pp.getIndexedValue("fielduri",i),
                                            pp.getIndexedValue("fieldindex",i)});
          }
        }
      }
    }

    return filterFields;
  }

  /**
   * tablePath must contain Destination followed by "/", otherwise substring receives -1 and
   * throws. The result runs from that match to the end of tablePath.
   */
  public static String trimItemPath(String Destination, String tablePath,
    String tablePathOverride) {

    String buffer = tablePath.substring(tablePath.indexOf(Destination+"/"));

    int oBracket = buffer.indexOf("[");
    int cBracket = buffer.indexOf("]");

    // drop the bracketed part when an override path is given
    if (oBracket > 0 && cBracket > 0 && StringUtils.isNullOrEmpty(tablePathOverride)==false)
      buffer = buffer.substring(0,oBracket);

    return buffer;
  }

  /**
   * Comparison ignores case. "calendar", "tasks" and "folders" must match exactly, while any name
   * containing "contact" maps to Contact; everything else maps to Message.
   */
  public static String itemTypeFor(String Destination) {

    if (Destination.toLowerCase().equals("calendar"))
      return "CalendarItem";
    else if (Destination.toLowerCase().indexOf("contact") > -1)
      return "Contact";
    else if (Destination.toLowerCase().equals("tasks"))
      return "Task";
    else if (Destination.toLowerCase().equals("folders"))
      return "Folder";
    else
      return "Message";
  }

  /**
   * Empty or null input is returned as it is. Text that cannot be parsed is returned too, with any
   * dashes added by the step below.
   */
  public static String formatDateTime(String date) {

    if (StringUtils.isNullOrEmpty(date))
      return date;

    // Text without dashes and longer than eight characters gets dashes after its fourth and sixth
    // characters, turning the yyyyMMdd form into yyyy-MM-dd followed by the rest.
    if (date.indexOf("-") < 0 && date.length() > 8) {
      date = date.substring(0, 4) + "-" +
             date.substring(4, 6) + "-" +
             date.substring(6, 8) + date.substring(8);
    }

    try {
      Date d = new SimpleDateFormat(dateFormatPattern).parse(date);
      SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormatPattern);
      Calendar cal = Calendar.getInstance();
      cal.setTime(d);
      return sdf.format(cal.getTime());
    }
    catch (ParseException ex) {
      return date;
    }
  }

  /**
   * Unlike itemTypeFor, "contacts" must match exactly here, so "mycontacts" gets the message path.
   */
  public static String itemPathFor(String Destination) {

    if (Destination.toLowerCase().equals("calendar"))
      return calendarItemPath;
    else if (Destination.toLowerCase().equals("contacts"))
      return contactPath;
    else if (Destination.toLowerCase().equals("tasks"))
      return taskPath;
    else if (Destination.toLowerCase().equals("folders"))
      return folderPath;
    else
      return messagePath;
  }

  /**
   * Calling without an operation makes applyRecurrenceFields read the recurrence inputs rather
   * than map response columns.
   */
  public static void applyRecurrence(InputParameters pp,String Destination)
                                                      throws ServiceException {

    applyRecurrenceFields(pp,Destination,"");
  }

  public static void applyRecurrenceFields(InputParameters pp,String Destination,String Operation)
                                                      throws ServiceException {

    // With no operation, every fieldname/fieldvalue pair is scanned and names are compared without
    // case. If a name appears more than once, the last value wins.
    if (StringUtils.isNullOrEmpty(Operation)) {

      for (int i = 0; i < pp.getCount("fieldname"); i++) {
        if (StringUtils.equalsIgnoreCase(pp.getIndexedValue("fieldname",i),"Recurrence_Type") == true) {
          setRecurrenceType(pp.getIndexedValue("fieldvalue",i));
        }
        else if (StringUtils.equalsIgnoreCase(pp.getIndexedValue("fieldname",i),"Recurrence_Duration") == true) {
          setRecurrenceDuration(pp.getIndexedValue("fieldvalue",i));
        }
      }
    }
    else {
      // With an operation, the recurrence columns are mapped to rec_type and rec_dur through
      // ResponseMapper. This happens only for the exact, case-sensitive destinations "Calendar"
      // and "Tasks"; any other destination does nothing.
      Hashtable colList = new Hashtable();
      ResponseMapper rm = new ResponseMapper(pp);

      if (Destination.equals("Calendar")) {
        colList.put(calendarRecurrenceTypeField,"rec_type");
        colList.put(calendarRecurrenceDurationField,"rec_dur");
        rm.mapColumns(colList,calendarRecurrencePath,false);
      }
      else if (Destination.equals("Tasks")) {
        colList.put(taskRecurrenceTypeField,"rec_type");
        colList.put(taskRecurrenceDurationField,"rec_dur");
        rm.mapColumns(colList,taskRecurrencePath,false);
      }
    }
  }

  public static void setRecurrenceType(String val) {
    recurrenceType = val;
  }

  public static void setRecurrenceDuration(String val) {
    recurrenceDuration = val;
  }


  /**
   * Throws ServiceException with code "ExchangeError" while the type is null or empty;
   * getRecurrenceDuration below does the same for the duration.
   */
  public static String getRecurrenceType() throws ServiceException {
    if (StringUtils.isNullOrEmpty(recurrenceType))
      throw new ServiceException("ExchangeError","Recurrence_Type field must be set.");

    return recurrenceType;
  }

  public static String getRecurrenceDuration() throws ServiceException {
    if (StringUtils.isNullOrEmpty(recurrenceDuration))
      throw new ServiceException("ExchangeError","Recurrence_Duration field must be set.");

    return recurrenceDuration;
  }

  /**
   * For each row, every column is set as an output, then one item is pushed with the row's title
   * and description. A missing title or description becomes the text "null" through string
   * concatenation, and column order follows the Hashtable's enumeration order.
   */
  public static void applyResults(InputParameters pp, Vector resultList) throws
      ServiceException {
    for (int i = 0; i < resultList.size(); i++) {
      Hashtable thisRow = (Hashtable)resultList.get(i);

      Enumeration colNames = thisRow.keys();
      while (colNames.hasMoreElements()) {
        String colName = (String)colNames.nextElement();
        pp.setOutput(colName,"" + thisRow.get(colName));
      }

      pp.pushItem("" + thisRow.get(ExchangeUtils.itemTitleKey),"" + thisRow.get(ExchangeUtils.itemDescriptionKey));
    }
  }

  public static String attributePath(String attribName) {
    return "./@" + attribName;
  }

  public static String lookupValue(String key) {
    Hashtable codes = new Hashtable();
    return codes.containsKey(key) ? (String)codes.get(key) : null;
  }

  public static String reverseLookup(String value) {
    if (StringUtils.isNullOrEmpty(value))
      return value;

    Hashtable codes = new Hashtable();
    Enumeration keys = codes.keys();
    while (keys.hasMoreElements()) {
      String nextKey = (String)keys.nextElement();
      if (((String)codes.get(nextKey)).toLowerCase().equals(value.
          toLowerCase()))
        return nextKey;
    }
    return null;
  }

  private static String emptyIfBlank(String value) {
    if (StringUtils.isNullOrEmpty(value))
      return "";

    return "";
  }
}
