/*
 * Deletes one Exchange folder by id through a SOAP DeleteFolder request. execute first checks the
 * folder name against ExchangeUtil.folderNames, then fills SOAP_TEMPLATE and posts it. A response
 * containing "NoError" is written out as rows. Any other response, or a SOAP fault, becomes an
 * ExchangeException that is logged and rethrown wrapped in a WrappedException.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Deletes the specified folder on an Exchange server.
 * 
 */
public class DeleteFolderOperation implements ExchangeOperation
{
  /**
   * Set by each execute call; the rest of execute reads its inputs from this field, not from its
   * argument.
   */
  private RequestParams parameters;
  /**
   * Both the row root for ResponseReader and the prefix of every mapped column path on the
   * non-fault paths.
   */
  private static String RESPONSE_PATH   = "/Envelope/Body/DeleteFolderResponse/ResponseMessages/DeleteFolderResponseMessage";
  /**
   * Placeholders: {0} server version, {1} delete type, {2} folder id. {3} is impersonation markup.
   */
  private static String SOAP_TEMPLATE = 
    "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
    "               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"" +
    "               xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\">" +  
      "  <soap:Header>\r\n" +
      "    <t:RequestServerVersion Version=\"{0}\" />\r\n" +
      "{3}" +
      "  </soap:Header>\r\n" +
      "  <soap:Body>" +
      "    <m:DeleteFolder DeleteType=\"{1}\" >" +
      "      <m:FolderIds>" +
      "        <t:FolderId Id=\"{2}\"/>" +
      "      </m:FolderIds>" +
      "    </m:DeleteFolder>" +
      "  </soap:Body>" +
    "</soap:Envelope>";

  /**
   * Executes the call.
   * @param params The parameters of the call.
   */
  public void execute(RequestParams params) throws ExchangeException
  {
    this.parameters = params;

    SoapRequest req = new SoapRequest();
    ResponseReader reader = new ResponseReader(params);
    // Only the success path parses with this prefix; both error paths clear it first.
    reader.setPrefix("ews");
    Hashtable fields = new Hashtable();

    ExchangeUtil.configureConnection(params, req);

    if (StringUtil.usePlatformHttpClient())
    {
      StringUtil.initPlatform(params, null);
      req.config("UsePlatformHTTPClient=true");
    }

    // If no "deletetype" value is given, HardDelete is sent.
    String deleteType  = StringUtil.valueOrDefault(parameters.getValue("deletetype"), "HardDelete");
    String folderName  = parameters.getValue("foldername");
    String folderId    = parameters.getValue("folderid");
    // A missing "platform" and "Exchange_Online" map to ExchangeUtil.serverVersion; any other
    // value is sent as the version text itself.
    String platformVer = StringUtil.valueOrDefault(parameters.getValue("platform"), "Exchange_Online").equals("Exchange_Online") ? 
        ExchangeUtil.serverVersion : parameters.getValue("platform");
    String impersonation = 
        ExchangeUtil.buildImpersonation(parameters.getValue("ImpersonationUser"), parameters.getValue("ImpersonationType"));

	// The name is lower-cased before the lookup, so only lower-case entries in folderNames can
	// match. The name is only validated and never sent; the request targets folderId. This throw
	// comes before the try, so it is not logged.
	if (!ExchangeUtil.folderNames.contains(folderName.toLowerCase()))
	  throw new WrappedException("The table name [" + folderName + "] is not a valid table name.");

	// The three values go inside XML attributes and are escaped. Impersonation is inserted raw
	// because it is element markup.
	req.setRequestBody(StringUtil.format(SOAP_TEMPLATE, 
	    new String[] {escapeXml(platformVer), escapeXml(deleteType), escapeXml(folderId), impersonation}));

    try
    {
      req.post(req.getUrl());
      String xml = StringUtil.toText(req.getResponse());

      // Success is detected by the substring "NoError" appearing anywhere in the response text.
      if (xml.indexOf("NoError") < 0)
      {
    	fields.put(RESPONSE_PATH + "/ResponseCode", "ResponseCode");
        fields.put(RESPONSE_PATH + "/MessageText", "MessageText");
        reader.setPrefix("");
        
        reader.mapColumns(fields, RESPONSE_PATH, false);
        reader.parse(xml);

        ArrayList res = reader.getRows();
        
        // This exception is caught by the catch below. Callers therefore receive it wrapped in
        // WrappedException, with its details replaced when the response holds a SOAP fault.
        throw new ExchangeException(
        	    "ExchangeError [" + ((ResponseMessage) res.get(0)).get("ResponseCode") + "]", 
            ((ResponseMessage) res.get(0)).get("MessageText")); 
      }
      else
      {
        // Only successful exchanges are logged here; failures are logged in the catch block.
        ExchangeUtil.logRequestResponse(parameters, req);
  
        // "@" selects the ResponseClass attribute of the response message rather than a child
        // element.
        fields.put(RESPONSE_PATH + "@ResponseClass", "ResponseClass");
        fields.put(RESPONSE_PATH + "/ResponseCode", "ResponseCode");
        
        reader.mapColumns(fields, RESPONSE_PATH, false);
        reader.parse(xml);
        reader.writeRows();
      }
    }
    catch (Exception ex)
    {
      String xml = StringUtil.toText(req.getResponse());
      
      // The response is read again here because the exception may come from the post itself,
      // before any XML was parsed.
      if (!StringUtil.isNullOrEmpty(xml) && xml.indexOf("<s:Fault>") > -1)
      {
        fields.put(ExchangeUtil.faultXPath + "/faultcode", "ResponseCode");
        fields.put(ExchangeUtil.faultXPath + "/faultstring", "MessageText");
        reader.setPrefix("");
        
        reader.mapColumns(fields, ExchangeUtil.faultXPath, false);
        reader.parse(xml);

        ArrayList res = reader.getRows();
          
        ex = new ExchangeException(
            "ExchangeError [" + ((ResponseMessage) res.get(0)).get("ResponseCode") + "]", 
            ((ResponseMessage) res.get(0)).get("MessageText")); 
      }
      
      ExchangeUtil.logRequestError(parameters, req, ex);

      throw new WrappedException(ex);
    }
  }

  /**
   * Escapes a value for use inside an XML attribute.
   */
  private static String escapeXml(String value)
  {
    if (value == null)
      return null;
    // "&" is replaced first so the entities added by later replacements are not escaped twice. For
    // example, "a<b" becomes "a&lt;b", whereas doing "&" last would give "a&amp;lt;b".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }

  /**
   * Returns a description of the capabilities of 
   * this operation.
   * @return An XML description of the capabilities of 
   * this operation.
   */
  public String describe()
  {
    // Delegates to the protected builder so subclasses can change the description.
    return buildDescription();
  }

  /**
   * Builds the description of the operation.
   * @return An XML description of the operation.
   */
  protected String buildDescription()
  {
    // Builds the rsb:info block listing the connection fields and the operation's inputs with
    // their defaults.
    return new StringBuilder()
      .append("<rsb:info desc='Deletes the specified Item on an Exchange Instance.'>")
      .append(DescriptionFormatter.buildHeader(ExchangeUtil.providerName))
      .append(ExchangeUtil.allConnectionFields)
      .append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />")
      .append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>")
      .append("<input name=deletetype\t\t        desc='Defines the delete type for the command.' default='HardDelete'/>")
      .append("<input name=foldername            desc='The folder containing the item.'/>")
      .append("<input name=itemid                desc='The ID of the item.' />")
      .append("<output name=*                    desc='Entities may be returned with many values.'/>")
      .append("</rsb:info>")
      .toString();
  }  
}
