/*
 * Builds a SOAP GetFolder request from the caller's parameters, posts it, and turns the reply into
 * result rows or an error. execute fills the static soapTemplate with escaped parameter values and
 * sends it through SoapRequest. It then checks the raw response text for "NoError" before mapping
 * the column named by fieldotherxpath with ResponseMapper and writing rows. Error replies and SOAP
 * faults are parsed with the same mapper into ResponseCode and MessageText, and failures inside
 * the post-and-parse block are logged and rethrown as a WrappedException. getDescription returns a
 * markup string listing the inputs and outputs.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class GetFolderOperation implements ExchangeCommand {
    
    /**
     * Holds the parameters of the current execute call; each call overwrites it.
     */
    private InputParameters context;
    /**
     * XPath of the response message element; the error columns and the success column are all
     * mapped relative to it.
     */
    private static String responsePath = "/Envelope/Body/GetFolderResponse/ResponseMessages/GetFolderResponseMessage";
    private static String rootFolderPath = responsePath + "/RootFolder";
    /**
     * Filled once by the static initializer at the end of the class, which runs before any
     * execute; slots {0} to {4} take version, traversal, base shape, folder id and the
     * impersonation fragment.
     */
    private static String soapTemplate; 
    
    /*
     *  retrieve folder command
     */
    public void execute(InputParameters inputParams) throws ServiceException {
        
    	context = inputParams;
        SoapRequest req = new SoapRequest();
        ResponseMapper rm = new ResponseMapper(inputParams);
        
        String nsPrefix = "ews";
        // The success mapping uses the "ews" prefix; the error branches switch to an empty prefix
        // before parsing.
        rm.setPrefix(nsPrefix);
        
        // The error paths reuse this table, while the success path replaces it with a fresh one so
        // only the FolderChangeKey mapping applies.
        Hashtable cols = new Hashtable();
        
        ExchangeUtils.configureConnection(inputParams, req); 
        
    	// When the platform HTTP client is selected, the platform is initialised and the request
    	// is told through its config string to use it, all before the post.
    	if(StringUtils.usePlatformHttpClient()){
    		StringUtils.initPlatform(inputParams, null);
            req.config("UsePlatformHTTPClient=true");
    	}
        
        String traversal = StringUtils.valueOrDefault(context.getValue("traversal"), "Shallow");
        // A fixed literal, so it goes into the template without escaping.
        String baseShape = "IdOnly";
        String folderId = context.getValue("folderid");
        
        // read core parameters
        String platform = StringUtils.valueOrDefault(context.getValue("platform"), "Exchange_Online").equals("Exchange_Online") ? ExchangeUtils.serverVersion : context.getValue("platform");
        
        // Builds the header fragment for slot {4} from the two impersonation parameters.
        String impersonation = ExchangeUtils.buildImpersonation(context.getValue("ImpersonationUser"),context.getValue("ImpersonationType"));
        
        // A platform of "Exchange_Online", which is also the default, becomes
        // ExchangeUtils.serverVersion, while any other value is sent as given in
        // RequestServerVersion. The escaped values land in double-quoted attributes, but the
        // impersonation fragment is inserted raw as header content.
        String soapString = StringUtils.format(soapTemplate, 
        		new String[] {
                        escapeXml(platform), 
                        escapeXml(traversal), 
                        baseShape, 
                        escapeXml(folderId),
                        impersonation
                        });
                
        req.setRequestBody(soapString);   
        
        try {
            req.post(req.getUrl());

            String responseString = StringUtils.toText(req.getResponse());
    
            // simple error handling
            if (responseString.indexOf("NoError") < 0) {
            	// The first parsed row supplies the code and message, so a reply carrying
            	// ResponseCode ErrorItemNotFound yields "ExchangeError [ErrorItemNotFound]".
            	cols.put(responsePath + "/ResponseCode", "ResponseCode");
                cols.put(responsePath + "/MessageText", "MessageText");    	
                
                rm.setPrefix("");
                rm.mapColumns(cols, responsePath, false);
                rm.parse(responseString);
            	
                ArrayList rows = rm.getRows();
                // This throw is inside the try, so the catch below receives it, logs it and
                // rethrows it wrapped in WrappedException.
                throw new ServiceException("ExchangeError [" + ((ResultRow)rows.get(0)).get("ResponseCode") + "]", ((ResultRow)rows.get(0)).get("MessageText"));
            }
        
            // The request and response are logged only once the reply has passed the NoError
            // check.
            ExchangeUtils.logRequestResponse(context, req);
            
            // map the expected response cols to our return cols
            cols = new Hashtable();
            // The caller's fieldotherxpath is appended to responsePath, so a value such as
            // "/Folders" maps responsePath + "/Folders" to the column ews:FolderChangeKey.
            cols.put(responsePath + context.getValue("fieldotherxpath"), nsPrefix + ":FolderChangeKey");
            
            rm.mapColumns(cols, responsePath, false);
            rm.parse(responseString);
            rm.writeRows(); // auto-write result sets
        }
        catch (Exception e) {
        	Exception ret = e;
            // The response is read again here because the failure may come from the post itself,
            // and the earlier responseString is scoped to the try.
            String responseString = StringUtils.toText(req.getResponse());
        	// handle SOAP faults
        	if(!StringUtils.isNullOrEmpty(responseString)){
        		// A SOAP fault replaces the caught exception with one built from faultcode and
        		// faultstring under ExchangeUtils.faultXPath. Otherwise the original exception,
        		// including the ServiceException thrown above, is logged and wrapped.
        		if(responseString.indexOf("<s:Fault>")>-1){
                	cols.put(ExchangeUtils.faultXPath + "/faultcode", "ResponseCode");
                    cols.put(ExchangeUtils.faultXPath + "/faultstring", "MessageText");
                    
                    rm.setPrefix("");
                    rm.mapColumns(cols, ExchangeUtils.faultXPath, false);
                    rm.parse(responseString);
                    
                    ArrayList rows = rm.getRows();

                    ret = new ServiceException("ExchangeError [" + ((ResultRow)rows.get(0)).get("ResponseCode") + "]", ((ResultRow)rows.get(0)).get("MessageText"));
        		}
            }
            
            // need to add the request/response to the logs
            ExchangeUtils.logRequestError(context, req, ret);
            // throw the error wrapped
            throw new WrappedException(ret);
        }
    }
    
    // escapes text placed into the XML request
    private static String escapeXml(String value) {
        // Null passes through unchanged, for example when folderid is missing.
        if (value == null) {
            return null;
        }
        // "&" must be replaced first. Otherwise "a<b" would become "a&amp;lt;b" instead of
        // "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    public String getDescription() {
        return buildDescription();
    }
    
    /**
     * Assembles the self-description in order: the header, the shared connection fields, then the
     * operation inputs and outputs, and finally the closing rsb:info tag.
     */
    protected String buildDescription() {
        StringBuilder desc = new StringBuilder();
        
        desc.append("<rsb:info desc='Gets the specified Folder on an Exchange Instance.'>");

        // provider description
        desc.append(DocBuilder.buildHeader(ExchangeUtils.providerName));
        
        // connection fields
        desc.append(ExchangeUtils.allConnectionFields);
        
        desc.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");

        desc.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. "+ 
    		"This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, "+ 
    		"the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
        
        // operation-specific fields
        desc.append("<input name=traversal  \t\t        desc='Defines whether the search finds items in folders or the folders' dumpsters. This attribute is required.' default='Shallow'/>");
        desc.append("<input name=select                desc='The columns to be selected.'/>");
        desc.append("<input name=folderid              desc='The folder to search for items.'/>");
        desc.append("<input name=platform              desc='The Exchange platform to use for the request.'/>");
        // Documents the XPath parameter that execute appends to responsePath to choose the
        // returned column.
        desc.append("<input name=fieldotherxpath#      desc='The XPath of the column for the request/response.'/>");
        
        // output columns
        desc.append("<output name=folderchangekey      desc='The ChangeKey of the Folder.' />");
        desc.append("<output name=*                    desc='Entities may be returned with many values.'/>");

        desc.append("</rsb:info>");
        
        return desc.toString();
    }
    
    static {
        // Header elements use the t namespace prefix and the GetFolder message uses m; the values
        // fill the numbered slots by their array position in execute.
        soapTemplate =  "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"+
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n"+ 
        "  xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n"+ 
        "  xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\">\r\n"+ 
        "  <soap:Header>\r\n"+ 
        "    <t:RequestServerVersion Version=\"{0}\" />\r\n"+ 
        "{4}"+
        "  </soap:Header>\r\n"+ 
        "  <soap:Body>\r\n"+ 
        "    <m:GetFolder Traversal=\"{1}\" >\r\n"+ 
        "      <m:FolderShape>\r\n"+ 
        "        <t:BaseShape>{2}</t:BaseShape>\r\n"+ 
        "      </m:FolderShape>\r\n"+ 
        "      <m:FolderIds>\r\n"+ 
        "        <t:FolderId Id=\"{3}\" />\r\n"+ 
        "      </m:FolderIds>\r\n"+ 
        "    </m:GetFolder>\r\n"+ 
        "  </soap:Body>\r\n"+ 
        "</soap:Envelope>";
    }
}
