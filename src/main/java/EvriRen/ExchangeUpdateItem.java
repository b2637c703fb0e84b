/*
 * Updates one Exchange item through an UpdateItem SOAP call and outputs its new ItemId and
 * ChangeKey. execute stores the caller's parameters, builds the body from requestTemplate using
 * disposition() and buildChanges(), posts it, and maps the reply with a ResponseMapper. Replies
 * without "NoError", and failed posts whose response holds a SOAP fault, become exceptions
 * carrying the server's code and message. buildChanges reads the parameters stored by execute, so
 * it works only after execute has set them.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 *  Exchange Command class for Updating an Item.
 */
public class ExchangeUpdateItem implements ExchangeCommand {
    /**
     * Overwritten at the start of every execute call and read by buildChanges during that call.
     */
    private InputParameters request;    // user request passed in by the service
    
    // XPaths used for response processing.
    private static String responsePath = "/Envelope/Body/UpdateItemResponse/ResponseMessages/UpdateItemResponseMessage";
    /**
     * {0} is filled with ExchangeUtils.itemTypeFor(folder), giving the element under Items that
     * holds the returned ItemId.
     */
    private static String itemIdPath = responsePath + "/Items/{0}/ItemId";
    
    // excluded fields
    private static String[] excludedFields = new String[] {
        "contacts:PhysicalAddress"     
    };
    
    /**
     *  This is the request template used as a basis to build the SOAP request to the server.
     */
    private static String requestTemplate = 
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n" +
        "               xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\n" +
        "               xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" +
        "               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n" +
        "               xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\">\r\n" +
        "  <soap:Header>\r\n" +
        "    <t:RequestServerVersion Version=\"{0}\" />\r\n" +
        "{5}" +
        "  </soap:Header>\r\n" +
        "  <soap:Body>\r\n" +
        "    <m:UpdateItem {1}>\r\n" +
        "      <m:ItemChanges>\r\n" +
        "        <t:ItemChange>\r\n" +
        "          <t:ItemId Id=\"{2}\" ChangeKey=\"{3}\"/>\r\n" +
        "          <t:Updates>\r\n" +
        "{4}" +
        "          </t:Updates>\r\n" +
        "        </t:ItemChange>\r\n" +
        "      </m:ItemChanges>\r\n" +
        "    </m:UpdateItem>\r\n" +
        "  </soap:Body>\r\n" +
        "</soap:Envelope>\r\n";
    
    /**
     *  Execute the command.
     *  @param req The input parameters provided by the caller.
     *  @throws ServiceException An error is returned by the server.
     */
    public void execute(InputParameters req) throws ServiceException {
        request = req;
        // initialize variable  
        SoapRequest soapRequest = new SoapRequest();
        // The same mapper and maps table are reused for the error mapping and for the ItemId
        // mapping below.
        ResponseMapper responseMapper = new ResponseMapper(req);
        responseMapper.setPrefix("");
        Hashtable maps = new Hashtable();
        
        ExchangeUtils.configureConnection(req, soapRequest);

        // Enable PlatformHTTPClient if needed
        if (StringUtils.usePlatformHttpClient()) {
            StringUtils.initPlatform(req, null);
            soapRequest.config("UsePlatformHTTPClient=true");
        }
        
        String folderName = request.getValue("foldername");
        String itemId = request.getValue("itemid");
        String itemChangeKey = request.getValue("itemchangekey");
        // When valueOrDefault yields "Exchange_Online", ExchangeUtils.serverVersion is used; any
        // other platform value goes unchanged into the Version attribute of RequestServerVersion.
        String platform = StringUtils.valueOrDefault(request.getValue("platform"), "Exchange_Online").equals("Exchange_Online") ? ExchangeUtils.serverVersion : request.getValue("platform");
        
        // Impersonation options
        String impersonation = ExchangeUtils.buildImpersonation(
            request.getValue("ImpersonationUser"),
            request.getValue("ImpersonationType"));
        
        // Only the Calendar and Tasks folders call applyRecurrence, and it runs before
        // buildChanges assembles the fields.
        if (StringUtils.equalsIgnoreCase(folderName, "Calendar") || StringUtils.equalsIgnoreCase(folderName, "Tasks")) {
            ExchangeUtils.applyRecurrence(request, folderName);
        }
        
        String changes = buildChanges(folderName);
        String disposition = disposition(folderName);
        
            // Placeholders follow array order: {0} version, {1} disposition attributes, {2} item
            // id, {3} change key, {4} SetItemField fragments, {5} impersonation header.
            String data = StringUtils.format(
                    requestTemplate,
                    new String[] { platform, disposition, itemId, itemChangeKey, changes, impersonation }
                );
        
            soapRequest.setRequestBody(data);
        
        // Make the SOAP Request
        try {
            soapRequest.post(soapRequest.getUrl());
            
            data = StringUtils.normalize(soapRequest.getResponse());
            
            // Any reply lacking the text "NoError" counts as failure, and the first mapped row
            // supplies the code and message. This ServiceException is thrown inside the try, so
            // the catch below logs it and rethrows it wrapped in a WrappedException.
            if (data.indexOf("NoError") < 0) {
                maps.put(responsePath + "/ResponseCode",   "ResponseCode"); 
                maps.put(responsePath + "/MessageText", "MessageText");
                
                responseMapper.setPrefix("");
                responseMapper.mapColumns(maps, responsePath, false);
                responseMapper.parse(data);
                
                // Retrieve the response code and throw an appropriate exception.
                ArrayList msgs = responseMapper.getRows();
                throw new ServiceException(
                    "ExchangeError [" + ((ResultRow) msgs.get(0)).get("ResponseCode") + "]", 
                    ((ResultRow) msgs.get(0)).get("MessageText"));
            }
        
            // Success is logged here; failures are logged only by logRequestError in the catch.
            ExchangeUtils.logRequestResponse(request, soapRequest);
            
            // Map the response fields
            String idPath = StringUtils.format(itemIdPath, new String[] { ExchangeUtils.itemTypeFor(folderName) });
            // The Id and ChangeKey attributes of the ItemId element become output columns named
            // ItemId and ChangeKey.
            maps.put(idPath + "@Id",              "ItemId");
            maps.put(idPath + "@ChangeKey",         "ChangeKey");
        
            responseMapper.mapColumns(maps, idPath, false);    // map the response fields returned by the request   
            responseMapper.parse(data);        // extract XML from the response
        
            // Emits the mapped row as the command's output.
            responseMapper.writeRows(); 
        }
        catch (Exception e) {
            // Reached for post failures and for the error thrown above. If the response contains
            // "<s:Fault>", e is replaced by an exception built from the fault code and string;
            // otherwise the original exception is kept.
            data = StringUtils.normalize(soapRequest.getResponse());
            
            if (!StringUtils.isNullOrEmpty(data) && data.indexOf("<s:Fault>") > -1) {
                maps.put(ExchangeUtils.faultXPath + "/faultcode",   "ResponseCode"); 
                maps.put(ExchangeUtils.faultXPath + "/faultstring", "MessageText");
                
                responseMapper.setPrefix("");
                responseMapper.mapColumns(maps, ExchangeUtils.faultXPath, false);
                responseMapper.parse(data);
                
                // Retrieve the response code and throw an appropriate exception.
                ArrayList msgs = responseMapper.getRows();
                e = new ServiceException("ExchangeError [" + ((ResultRow) msgs.get(0)).get("ResponseCode") + "]",
                    ((ResultRow) msgs.get(0)).get("MessageText"));
            }
            
            ExchangeUtils.logRequestError(request, soapRequest, e);
            
            // Every failure inside the try leaves this method as a WrappedException.
            throw new WrappedException(e);    // raise a generic service exception
        }
    }
    
    /**
     *  Build the request fragment used to specify properties to change.
     *  @param folder The folder that contains the item.
     *  @return String containing the XML elements.
     */
    private String buildChanges(String folder) throws ServiceException {
        // No XML declaration is written, so the result is a bare fragment that fits into
        // placeholder {4} of the template.
        XmlBuilder cb = new XmlBuilder();
        cb.setDeclared(false);
        String type = ExchangeUtils.itemTypeFor(folder);
        
        // gather fields to update
        for (int i = 0; i < request.getCount("fieldname"); i++) {
            // Field i becomes the i-th t:SetItemField element, and all of its parameters are read
            // at the same index i.
            String path = "t:SetItemField[" + i + "]";
            String fieldType = "";
            String fieldExtra = "";
            String index = request.getIndexedValue("fieldotherindex", i);
            String xpath = request.getIndexedValue("fieldotherxpath", i);
            String uri = request.getIndexedValue("fieldotheruri", i);
            String value = request.getIndexedValue("fieldvalue", i);
            String fieldName = request.getIndexedValue("fieldname", i);
                
                // Names found in ExchangeUtils.recurrenceFieldNames produce no SetItemField
                // content here.
                if (ExchangeUtils.recurrenceFieldNames.indexOf(fieldName) < 0) {
                    // Without an index the field is named by FieldURI; with one, IndexedFieldURI
                    // carries both the URI and the FieldIndex.
                    if (StringUtils.isNullOrEmpty(index)) {
                        cb.add(path + "/" + "t:FieldURI@FieldURI", uri);
                    }
                    else {
                        cb.add(path + "/" + "t:IndexedFieldURI@FieldURI", uri);
                        cb.add(path + "/" + "t:IndexedFieldURI@FieldIndex", index);
                    }

                    // The value path starts as the SetItemField path plus the item type; names
                    // containing "_Aggregate" append the field name, and a non-empty xpath instead
                    // replaces that whole suffix with trimItemPath's result, dropping any
                    // aggregate part.
                    String updatePrefix = path + "/" + type;
                    
                    if (fieldName.indexOf("_Aggregate") > -1)
                        updatePrefix = updatePrefix + "/" + fieldName;
                        
                    if (!StringUtils.isNullOrEmpty(xpath))
                        updatePrefix = path + "/" + ExchangeUtils.trimItemPath(type, xpath, index);
                    
                    // strip a trailing slash
                    if (updatePrefix.substring(updatePrefix.length() - 1).equals("/"))
                        updatePrefix = updatePrefix.substring(0, updatePrefix.length() - 1);
                        
                    String pre = "t";        // XML namespace prefix
                    // Adds "t:" after every slash, so "t:SetItemField[0]/Item/Body" becomes
                    // "t:SetItemField[0]/t:Item/t:Body".
                    String updatePath = prefixPath(pre, type, updatePrefix);
                    
                    // Only the first of the three markers found is handled, checked in this order.
                    // A {key} marker keeps the text before it as fieldExtra, the element that
                    // later gets the Key attribute; {rec_type} and {rec_dur} are filled from
                    // ExchangeUtils.
                    if (updatePath.indexOf("{key}") > -1) {
                        fieldExtra = updatePath.substring(0, updatePath.indexOf("{key}"));
                        updatePath = updatePath.replace("{key}", "");
                    }
                    else if(updatePath.indexOf("{rec_type}") > -1) {
                        updatePath = updatePath.replace("{rec_type}", ExchangeUtils.getRecurrenceType());
                    }
                    else if (updatePath.indexOf("{rec_dur}") > -1) {
                        updatePath = updatePath.replace("{rec_dur}", ExchangeUtils.getRecurrenceDuration());
                    }
                    
                    cb.add(updatePath, value);
                    
                    // With an index, a Key attribute holding the index goes on fieldExtra when a
                    // {key} marker was found, and otherwise on the value element itself.
                    if (!StringUtils.isNullOrEmpty(index)) {
                        if (!StringUtils.isNullOrEmpty(fieldExtra))
                            cb.add(fieldExtra + "@Key", index);
                        else
                            cb.add(updatePath + "@Key", index);
                    }
                }
        }
        
        return cb.toString();    // return elements to be updated as a string
    }
    
    /**
     *  Add a namespace to Xpath components.
     */
    private String prefixPath(String namespace, String prefix, String path) { 
        // Only namespace and path are used; with namespace "t", "a/b" becomes "a/t:b".
        return path.replace("/", "/" + namespace + ":");
    }
    
    /**
     *  Format a field name (convert Schema1_Field1 to s1:Field1).
     */
    private String qualifyName(String prefix, String name) {
        // Keeps the text after the first underscore; a name without one is kept whole, since
        // indexOf gives -1 and the substring starts at 0.
        return prefix + ":" + name.substring(name.indexOf("_") + 1);
    }
    
    /**
     *  Get the message disposition.
     */
    private String disposition(String folder) {
        // Every folder gets AlwaysOverwrite. Calendar adds SendToNone for meeting invitations,
        // contacts and tasks add nothing, and any other folder, such as "Inbox", adds
        // MessageDisposition SaveOnly. Folder names compare ignoring case.
        String result = "ConflictResolution=\"AlwaysOverwrite\"";
        
        String modeSend = " MessageDisposition=\"SaveOnly\"";
        String modeMeeting = " SendMeetingInvitationsOrCancellations=\"SendToNone\"";
        
        if (folder.equalsIgnoreCase("calendar")) 
            result += modeMeeting;
        else if (folder.equalsIgnoreCase("contacts") || folder.equalsIgnoreCase("tasks")) 
            result = result;
        else
            result += modeSend;
        
        return result;
    }

    /**
     *  Get the XML description of the command.
     */
    public String getDescription() {
        // Delegates to the protected buildDescription, which subclasses can override.
        return buildDescription();
    }
    
    /**
     *  Build the actual description of the command.
     */
    protected String buildDescription() {
        // Assembles the rsb:info markup from the provider header, the shared connection fields and
        // this command's own inputs and outputs.
        return new StringBuilder()
            .append("<rsb:info desc='Updates the specified Item on an Exchange Instance.'>")
            .append(DocBuilder.buildHeader(ExchangeUtils.providerName))
            .append(ExchangeUtils.allConnectionFields)
            .append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />")
            .append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>")
            .append("<input name=itemid                desc='The ID of the item to be updated.' />")
            .append("<input name=itemchangekey         desc='The ChangeKey of the item to be updated.' />")
            .append("<input name=foldername            desc='The folder where the item to be updated is contained.'/>")
            .append("<input name=platform              desc='The Exchange platform to use for the request.'/>")
            .append("<input name=fieldname#            desc='The names of the columns to be updated.'/>")
            .append("<input name=fieldvalue#           desc='The value of the columns to be updated.'/>")
            .append("<input name=fieldotherxpath#      desc='The XPath of the column for the request/response.'/>")
            .append("<input name=fieldotherindex#      desc='The index used to distinguished IndexedFields.'/>")
            .append("<input name=fielduri#             desc='The Exchange-specific URI for the column.'/>")
            .append("<output name=itemid               desc='The ID of the item.' />")
            .append("<output name=itemchangekey        desc='The ChangeKey of the item.' />")
            .append("<output name=*                    desc='Entities may be returned with many values.'/>")
            .append("</rsb:info>")
            .toString();
    }   
}
