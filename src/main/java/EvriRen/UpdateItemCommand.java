/*
 * Sends a SendItem SOAP request for one item and writes the response class, code and message as
 * result rows. updateItem reads its settings from the InputParameters, fills the request template,
 * posts it through a configured SoapRequest and maps fixed response XPaths to output columns in a
 * ResponseReader. When the call fails and the response holds a SOAP fault, the fault code and text
 * replace the original error before it is logged and rethrown wrapped.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class UpdateItemCommand implements ExchangeOperation
{
    private InputParameters context;


    /**
     * XPath of the SendItem response message; updateItem maps its ResponseClass attribute and its
     * ResponseCode and MessageText children to columns of the same names.
     */
    private static String responsePath = "/Envelope/Body/SendItemResponse/ResponseMessages/SendItemResponseMessage";

    /**
     * Placeholders are {0} server version, {1} the lowercase save flag, {2} item id, {3} change
     * key, {4} the saved-folder block or "", and {5} the impersonation header.
     */
    private static String requestTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"+
    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n"+
    "               xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \r\n"+
    "               xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \r\n"+
    "               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n"+
    "               xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" >\r\n"+
    "  <soap:Header>\r\n"+
    "    <t:RequestServerVersion Version=\"{0}\" />\r\n"+
    "{5}" +
    "  </soap:Header>\r\n"+
    "  <soap:Body>\r\n"+
    "    <m:SendItem SaveItemToFolder=\"{1}\">\r\n"+
    "      <m:ItemIds>\r\n"+
    "        <t:ItemId Id=\"{2}\" ChangeKey=\"{3}\" />\r\n"+
    "      </m:ItemIds>\r\n"+
    "{4}" +
    "    </m:SendItem>\r\n"+
    "  </soap:Body>\r\n"+
    "</soap:Envelope>";

/**
 * Wraps the folder id markup from ExchangeUtil.buildFolderIds; it goes into the request only when
 * saving is enabled.
 */
private static String folderTemplate = "      <m:SavedItemFolderId>\r\n"+
    "{0}" +
    "      </m:SavedItemFolderId>\r\n";


    public void updateItem(InputParameters context) throws ExchangeException
    {
        this.context = context;

        SoapRequest sr = new SoapRequest();

        ResponseReader rr = new ResponseReader(this.context);

        rr.setPrefix("ews");

        Hashtable responseValues = new Hashtable();

        ExchangeUtil.configureConnection(context, sr);

        if(StringUtils.usePlatformHttpClient())
        {
            StringUtils.initPlatform(context, null);
            sr.config("UsePlatformHTTPClient=true");
        }

        // Exchange_Online, or no platform, maps to ExchangeUtil.serverVersion. Any other platform
        // value is sent as the version itself.
        String version = StringUtils.valueOrDefault(this.context.getValue("platform"), "Exchange_Online").equals("Exchange_Online") ? ExchangeUtil.serverVersion : this.context.getValue("platform");
        String impersonationHeader = ExchangeUtil.buildImpersonation(this.context.getValue("ImpersonationUser"), this.context.getValue("ImpersonationType"));
        // parseBoolean is given true as its default. When the flag is false, {1} becomes "false"
        // and {4} stays empty, so no folder block is sent.
        boolean saveToFolder = StringUtils.parseBoolean(this.context.getValue("savetofolder"),true);
        String saveTo = "";

        if(saveToFolder)
        {
            String folder = StringUtils.valueOrDefault(this.context.getValue("saveditemfolder"), "SentItems");
            String folderSearch = folder.toLowerCase();
            // Known folder names are passed in lower case.
            boolean isKnownFolder = ExchangeUtil.folderNames.indexOf("," + folderSearch + ",") > -1 || ExchangeUtil.folderNames.endsWith("," + folderSearch) || ExchangeUtil.folderNames.startsWith(folderSearch + ",");
            // The three tests find folderSearch as a whole comma-separated entry in the middle, at
            // the end or at the start of folderNames, so "inbox" matches ",inbox," but not
            // ",inboxes,". Any other value is passed as typed, and isKnownFolder tells
            // buildFolderIds which kind it received.
            if(isKnownFolder)
            {
                folder = folderSearch;
            }

            String folderIds = ExchangeUtil.buildFolderIds(folder, isKnownFolder);

            saveTo = StringUtils.format(folderTemplate, new String[] {folderIds});
        }


        // Item id and change key are escaped because they go inside double-quoted attributes of
        // the ItemId element; a missing value stays null.
        String itemId = escapeXmlAttribute(this.context.getValue("itemid"));
        String itemChangeKey = escapeXmlAttribute(this.context.getValue("itemchangekey"));

        // (saveToFolder + "") gives "true" or "false" for the SaveItemToFolder attribute.
        sr.setRequestBody(StringUtils.format(requestTemplate, new String[] {version,
                                                                        (saveToFolder + "").toLowerCase(),
                                                                        itemId, itemChangeKey, saveTo, impersonationHeader }));

        try
        {
            sr.post(sr.getUrl());

            String soapResponse = StringUtils.toText(sr.getResponse());
            ExchangeUtil.logRequestResponse(this.context, sr);

            // Each entry maps an XPath to the output column it fills; rows are written only after
            // the whole response has been parsed.
            responseValues.put(responsePath + "@ResponseClass", "ResponseClass");
            responseValues.put(responsePath + "/ResponseCode", "ResponseCode");
            responseValues.put(responsePath + "/MessageText", "MessageText");

            rr.mapColumns(responseValues, responsePath, false);


            rr.parse(soapResponse);

            rr.writeRows();
        }
        catch(Exception e)
        {
            // When the response holds no fault, the original exception is the one that is logged
            // and wrapped.
            Exception ex = e;

            String soapResponse = StringUtils.toText(sr.getResponse());
            if(!StringUtils.isNullOrEmpty(soapResponse) && soapResponse.indexOf("<s:Fault>") > -1)
            {
                // The fault keys are added to the same Hashtable that already holds the three
                // success mappings, then read relative to the fault XPath with no prefix. The
                // first parsed row supplies the code and text of the new ExchangeException.
                responseValues.put(ExchangeUtil.faultXPath + "/faultcode", "ResponseCode");
                responseValues.put(ExchangeUtil.faultXPath + "/faultstring", "MessageText");

                rr.setPrefix("");

                rr.mapColumns(responseValues, ExchangeUtil.faultXPath, false);

                rr.parse(soapResponse);
                ArrayList errors = rr.getRows();
                ex = new ExchangeException("ExchangeError [" + ((ResponseMessage)errors.get(0)).get("ResponseCode") + "]",
                    ((ResponseMessage)errors.get(0)).get("MessageText"));
            }

            ExchangeUtil.logRequestError(this.context, sr, ex);

            // Every failure, fault or not, is logged with the request before being rethrown inside
            // a WrappedException.
            throw new WrappedException(ex);
        }
    }

    /**
     * Escapes the five XML special characters: "a&b" becomes "a&amp;b". Null returns null.
     */
    private static String escapeXmlAttribute(String value)
    {
        if (value == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getDescription()
    {
        return buildDescription();
    }

    /**
     * getDescription delegates here; the markup lists the connection fields from ExchangeUtil, the
     * item inputs read by updateItem and the three output columns.
     */
    protected String buildDescription()
    {
        return ("<rsb:info desc='Updates the specified Item on an Exchange Instance.'>"
            + DescriptionFormatter.buildHeader(ExchangeUtil.providerName)
            + ExchangeUtil.allConnectionFields +
            "<input name='timeout'           desc='Timeout, in seconds, " +
            "for the operation to complete. Zero (0) means no timeout.' " +
            "default='60' />" +
            "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other " +
            "certificate will be rejected. This can take the form of a full PEM certificate, " +
            "the path to a file containing the certificate, the public key, the MD5 thunbprint " +
            "or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' " +
            "def='TRUSTED'/>" +
            "<input name=itemid                desc='The ID of the item to be updated.' />" +
            "<input name=itemchangekey         desc='The ChangeKey of the item to be updated.' />" +
            "<input name=savetofolder          desc='Boolean value to determine whether or not to save the item.'/>" +
            "<input name=saveditemfolder       desc='The folder where the item will be saved. Defaults to SentItems.'/>" +
            "<output name=ResponseClass        desc='The overall class of the response for the SendItem operation (Success/Warning/Error).'/>" +
            "<output name=ResponseCode         desc='A response code for the SendItem operation.'/>" +
            "<output name=MessageText          desc='Specific message text describing any errors or warning for the SendItem operation.'/>" +
            "</rsb:info>");
    }
}
