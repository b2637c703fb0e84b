/*
 * Builds an Exchange Web Services CreateFolder SOAP request from the input parameters, posts it,
 * and writes the new folder's Id and ChangeKey as output rows. execute stores the inputs in the
 * shared ip field first, and buildFieldXml reads the field inputs from that field, so it must run
 * after the assignment. A response without "NoError", or one carrying a SOAP fault, becomes a
 * ServiceException built from the first parsed row's code and message. That exception is logged
 * and then rethrown wrapped.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class FolderCreateCommand implements ExchangeCommand {

  private InputParameters ip;

  // Constants for the XPaths used to retrieve data from the response.
  private static String ROOT_RESPONSE_PATH = "/Envelope/Body/CreateFolderResponse/ResponseMessages/CreateFolderResponseMessage";
  /**
   * {0} is filled with the item type of the folder name before this path is used for the success mapping.
   */
  private static String FOLDER_RESPONSE_PATH = ROOT_RESPONSE_PATH + "/Folders/{0}/FolderId";

  private static String CREATE_FOLDER_PATH = "/Envelope/Body/CreateFolder";

  /**
   * Placeholders are filled in array order at the format call in execute: {0} server version, {1}
   * CreateFolder attributes from disposition, {2} parent folder ids, {3} field XML, {4}
   * impersonation header.
   */
  private static String SOAP_TEMPLATE = 
    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n" +
    "               xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\n" +
    "               xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" +
    "               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n" +
    "               xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">\r\n" +
    "  <soap:Header>\r\n" +
    "    <t:RequestServerVersion Version=\"{0}\" />\r\n" + 
    "{4}" +
    "  </soap:Header>\r\n" +
    "  <soap:Body>\r\n" +
    "    <CreateFolder {1} >\r\n" +
    "      <ParentFolderId>\r\n" +
    "{2}" +
    "      </ParentFolderId>\r\n" +
    "      <Folders>\r\n" +
    "        {3}\r\n" +
    "      </Folders>\r\n" +
    "    </CreateFolder>\r\n" +
    "  </soap:Body>\r\n" +
    "</soap:Envelope>";

  public void execute(InputParameters inputs) throws ServiceException {
    ip = inputs;

    SoapRequest req = new SoapRequest();
    ResponseMapper mr = new ResponseMapper(ip);
    mr.setPrefix("ews");
    Hashtable<String, String> outputMappings = new Hashtable<String, String>();
    // Connection settings are applied to req before the body is set and posted.
    ExchangeUtils.configureConnection(ip, req);

    if (StringUtils.usePlatformHttpClient()) {
      StringUtils.initPlatform(ip, null);
      req.config("UsePlatformHTTPClient=true");
    }

    // Read the folder inputs
    String folderName   = ip.getValue("foldername");
    String parentFolderName = ip.getValue("parentfoldername");
    String parentFolderId   = ip.getValue("parentfolderid");
    String fieldXml = "";

    String parentFolderIds = "";
    // A parent folder id wins over a name, and only the name is lowercased. With neither input,
    // the method throws before any request is built.
    if (!StringUtils.isNullOrEmpty(parentFolderId))
      parentFolderIds = ExchangeUtils.buildFolderIds(parentFolderId, false);
    else if (!StringUtils.isNullOrEmpty(parentFolderName))
      parentFolderIds = ExchangeUtils.buildFolderIds(parentFolderName.toLowerCase(), true);
    else
      throw new ServiceException("ExchangeError", "ParentFolderName must be specified to create a new folder.");

    // Exchange_Online, or no platform, is sent as ExchangeUtils.serverVersion; any other platform
    // value is sent as the version string itself.
    String platform = StringUtils.valueOrDefault(ip.getValue("platform"), "Exchange_Online").equals("Exchange_Online") ? ExchangeUtils.serverVersion : ip.getValue("platform");
    String impersonationHeaderXml = ExchangeUtils.buildImpersonation(ip.getValue("ImpersonationUser"), ip.getValue("ImpersonationType"));
    fieldXml = buildFieldXml(folderName);
    // An unrecognised platform value is sent unchanged as the RequestServerVersion.
    String requestXml = StringUtils.format(SOAP_TEMPLATE, new String[] {platform, disposition(parentFolderName), parentFolderIds, fieldXml, impersonationHeaderXml});
    req.setRequestBody(requestXml);

    try {
      req.post(req.getUrl());
      String responseText = StringUtils.toText(req.getResponse());
      // Any response lacking the text "NoError" is treated as a failure.
      if (responseText.indexOf("NoError")<0) {
        // Set the xpaths to retrieve data from the response.
        outputMappings.put(ROOT_RESPONSE_PATH + "/ResponseCode", "ResponseCode");
        outputMappings.put(ROOT_RESPONSE_PATH + "/MessageText",  "MessageText");
        // The error columns are mapped with the "ews" prefix set earlier cleared.
        mr.setPrefix("");
        mr.mapColumns(outputMappings, ROOT_RESPONSE_PATH, false);
        // Parse the response.  The return value is an ArrayList where each element is a 
        // ResultRow containing the data for one row of results
        mr.parse(responseText);
        ArrayList<ResultRow> responseRows = mr.getRows();
        // Only row 0 is read. This exception is caught by the catch below, which logs it and
        // rethrows it wrapped.
        throw new ServiceException("ExchangeError ["+responseRows.get(0).get("ResponseCode")+"]", responseRows.get(0).get("MessageText"));
      }
      ExchangeUtils.logRequestResponse(ip, req);
      // For example, an item type T gives ".../Folders/T/FolderId", whose Id and ChangeKey
      // attributes become the FolderId and ChangeKey columns.
      String path = StringUtils.format(FOLDER_RESPONSE_PATH, new String[] {ExchangeUtils.itemTypeFor(folderName)});
      outputMappings.put(path + "@Id",        "FolderId");
      outputMappings.put(path + "@ChangeKey", "ChangeKey");
      mr.mapColumns(outputMappings, path, false);
      mr.parse(responseText);
      mr.writeRows();
    }
    catch(Exception ex) {
      // ee stays the caught exception unless the response holds a SOAP fault.
      Exception ee = ex;
      String responseText = StringUtils.toText(req.getResponse());
      // The fault mapping reuses outputMappings, which may still hold entries added in the try
      // block.
      if (!StringUtils.isNullOrEmpty(responseText) && responseText.indexOf("<s:Fault>")>-1) {
        outputMappings.put(ExchangeUtils.faultXPath+"/faultcode", "ResponseCode");
        outputMappings.put(ExchangeUtils.faultXPath+"/faultstring", "MessageText");
        mr.setPrefix("");
        mr.mapColumns(outputMappings, ExchangeUtils.faultXPath, false); 
        mr.parse(responseText);
        ArrayList<ResultRow> responseRows = mr.getRows();
        ee = new ServiceException("ExchangeError ["+responseRows.get(0).get("ResponseCode")+"]", responseRows.get(0).get("MessageText"));
      }

      ExchangeUtils.logRequestError(ip, req, ee);
      throw new WrappedException(ee);
    }
  }

  /**
   * Builds the Folders child XML from the indexed fieldname, fieldvalue, fieldotherxpath and
   * fieldotherindex inputs, skipping names found in ExchangeUtils.recurrenceFieldNames.
   */
  private String buildFieldXml(String folderName) throws ServiceException {
  	XmlBuilder xb = new XmlBuilder();
  	xb.setIndent(false);
    String selectXPath = ExchangeUtils.itemTypeFor(folderName);
    for (int i=0; i<ip.getCount("fieldname"); i++) {
      // For example, "Name_Aggregate" becomes "Name", which is then checked against the recurrence
      // names.
      String fieldName        = ip.getIndexedValue("fieldname", i).replace("_Aggregate", "");
      String fieldOtherXPath  = ip.getIndexedValue("fieldotherxpath", i);
      String fieldOtherIndex  = ip.getIndexedValue("fieldotherindex", i);

      if (ExchangeUtils.recurrenceFieldNames.indexOf(fieldName)<0) {
        String xpath = selectXPath;
        // An aggregate field keeps the bare item-type path, so its value lands on that element
        // itself.
        if (ip.getIndexedValue("fieldname", i).indexOf("_Aggregate")<0)
          xpath += "/" + fieldName;
        // A fieldotherxpath replaces the path built above entirely.
        if (!StringUtils.isNullOrEmpty(fieldOtherXPath))
          xpath = ExchangeUtils.trimItemPath(selectXPath, fieldOtherXPath, fieldOtherIndex);
        // Drop a trailing slash
        if (xpath.endsWith("/"))
          xpath = xpath.substring(0, xpath.length()-1);
        // For example, "Folder/DisplayName" becomes "t:Folder/t:DisplayName".
        xpath = prefixPath("t", selectXPath, xpath);
        if (xpath.indexOf("{rec_type}") > -1) {
  	      xpath = xpath.replace("{rec_type}", ExchangeUtils.getRecurrenceType());
        }
        if (xpath.indexOf("{rec_dur}") > -1) {
          xpath = xpath.replace("{rec_dur}", ExchangeUtils.getRecurrenceDuration());
        }
        // The value is added at the path with {key} removed. For example, "t:X{key}" with an index
        // adds the value at "t:X" and the index at "t:X@Key".
        xb.add(xpath.replace("{key}", ""), ip.getIndexedValue("fieldvalue", i));
        if (!StringUtils.isNullOrEmpty(fieldOtherIndex)) {
          if (xpath.indexOf("{key}")>-1)
            xb.add(xpath.substring(0, xpath.indexOf("{key}"))+"@Key", fieldOtherIndex);
          else
            xb.add(xpath+"@Key", fieldOtherIndex);
        }
      }
    }
    return xb.toString();
  }

  private String prefixPath(String ns, String basepath, String path) {
    return ns+":"+path.replace("/", "/"+ns+":");
  }

  /**
   * Returns CreateFolder attributes for the parent folder name. null, "contacts" and "tasks" give
   * none, and "calendar" gives SendMeetingInvitations. Any other name gives MessageDisposition
   * SaveOnly. Matching is case-sensitive, so "Calendar" gets SaveOnly.
   */
  private String disposition(String folderName) {
    String messageDisposition =  " MessageDisposition=\"SaveOnly\"";
    String meetingInvitations = " SendMeetingInvitations=\"SendToNone\"";
    String res = messageDisposition;
    if (folderName == null || 
        folderName.equals("contacts") || 
        folderName.equals("tasks"))
      res = "";
    else if (folderName.equals("calendar"))
      res = meetingInvitations;

    return res;
  }

  public String describe() {
    return getInfoXml();
  }

  protected String getInfoXml() {
    return
      "<rsb:info desc='Finds the specified Items on an Exchange Instance.'>" +
        DocBuilder.buildHeader(ExchangeUtils.providerName) +
        ExchangeUtils.allConnectionFields +
        "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" +
        "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
        "<input name=foldername          desc='The folder to insert the item(s) into.'/>" +
        "<input name=fieldname#          desc='The name of the field(s) being inserted.'/>" +
        "<input name=fieldotherxpath#    desc='The XPath for the field(s), specific to the request/response.'/>" +
        "<input name=fieldvalue#         desc='The value of the field(s) being inserted.' />" +
        "<output name=itemid             desc='The ID of the item.' />" +
        "<output name=itemchangekey      desc='The ChangeKey of the item.' />" +
        "<output name=*                    desc='Entities may be returned with many values.'/>" +
      "</rsb:info>";
  }
}
