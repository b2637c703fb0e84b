/*
 * Creates items in a server folder through a SOAP CreateItem request and returns the new item's id
 * and change key as result rows. execute reads its inputs from InputParameters and, for Calendar
 * and Tasks folders, applies recurrence settings first. It then builds the field XML with
 * buildFieldsXml, fills REQUEST_TEMPLATE and posts it. ResponseMapper turns the response either
 * into an exception or into ItemId and ChangeKey columns. buildFieldsXml reads the recurrence type
 * and duration from ExchangeUtils when a field path contains their markers.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExchangeItemCreator implements ExchangeOperation {
    private InputParameters session;
    /**
     * Slash-separated element paths that ResponseMapper maps to output columns; the {0} in
     * ITEM_ID_PATH takes the item type for the folder.
     */
    private static String RESPONSE_MESSAGE_PATH =
            "/Envelope/Body/CreateItemResponse/ResponseMessages/CreateItemResponseMessage";
    private static String ITEM_ID_PATH = RESPONSE_MESSAGE_PATH + "/Items/{0}/ItemId";
    private static String CREATE_ITEM_PATH = "/Envelope/Body/CreateItem";

    /**
     * Placeholders: {0} server version, {1} CreateItem attributes, {2} folder id, {3} item field
     * XML, {4} impersonation header XML.
     */
    private static String REQUEST_TEMPLATE = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n" +
            "               xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\n" +
            "               xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" +
            "               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n" +
            "               xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\">\r\n" +
            "  <soap:Header>\r\n" +
            "    <t:RequestServerVersion Version=\"{0}\" />\r\n" +
            "{4}" +
            "  </soap:Header>\r\n" +
            "  <soap:Body>\r\n" +
            "    <CreateItem {1} >\r\n" +
            "      <SavedItemFolderId>\r\n" +
            "        <t:DistinguishedFolderId Id=\"{2}\"/>\r\n" +
            "      </SavedItemFolderId>\r\n" +
            "      <Items>\r\n" +
            "        {3}\r\n" +
            "      </Items>\r\n" +
            "    </CreateItem>\r\n" +
            "  </soap:Body>\r\n" +
            "</soap:Envelope>";

    public void execute(InputParameters params) throws ServiceException {
        // Stored in a field because buildFieldsXml reads the indexed field inputs from it.
        session = params;

        SoapRequest request = new SoapRequest();
        ResponseMapper mapper = new ResponseMapper(session);
        Hashtable responseMap = new Hashtable();

        ExchangeUtils.configureConnection(session, request);

        // route the request through the platform HTTP client when required
        if (StringUtils.usePlatformHttpClient()) {
            StringUtils.initPlatform(session, null);
            request.config("UsePlatformHTTPClient=true");
        }

        String folderName = session.getValue("foldername");
        // Exchange_Online, or no platform input, sends ExchangeUtils.serverVersion; any other platform
        // value is sent as the version itself.
        String platform = StringUtils.valueOrDefault(session.getValue("platform"), "Exchange_Online").equals("Exchange_Online") ? ExchangeUtils.serverVersion : session.getValue("platform");
        // Header XML for placeholder {4}, built from the impersonation user and type inputs.
        String impersonation = ExchangeUtils.buildImpersonation(session.getValue("ImpersonationUser"), session.getValue("ImpersonationType"));

        // This match ignores case, unlike getMessageDisposition, which matches exact lowercase
        // names.
        if (StringUtils.equalsIgnoreCase(folderName, "Calendar") || StringUtils.equalsIgnoreCase(folderName, "Tasks")) {
            ExchangeUtils.applyRecurrence(session, folderName);
        }

        // The field XML and the impersonation header are inserted as built, while the version and
        // folder name pass through escapeXml.
        String fieldsXml = buildFieldsXml(folderName);

        // build the body
        String body = StringUtils.format(REQUEST_TEMPLATE, new String[]{escapeXml(platform), getMessageDisposition(folderName), escapeXml(folderName), fieldsXml, impersonation});
        request.setRequestBody(body);

        try {
            request.post(request.getUrl());
            String response = StringUtils.toText(request.getResponse());

            // check for application errors
            if (response.indexOf("NoError") < 0) {
                // Maps the response code and message text; only the first row goes into the
                // exception.
                responseMap.put(RESPONSE_MESSAGE_PATH + "/ResponseCode", "ResponseCode");
                responseMap.put(RESPONSE_MESSAGE_PATH + "/MessageText", "MessageText");
                mapper.setPrefix("");
                mapper.mapColumns(responseMap, RESPONSE_MESSAGE_PATH, false);
                mapper.parse(response);
                ArrayList rows = mapper.getRows();
                // This exception is thrown inside the try, so the catch below also logs it and
                // rethrows it wrapped.
                throw new ServiceException("ExchangeError [" + ((ResultRow)rows.get(0)).get("ResponseCode") + "]", ((ResultRow)rows.get(0)).get("MessageText"));
            }
            // Success is logged here; every failure is logged in the catch instead.
            ExchangeUtils.logRequestResponse(session, request);

            String itemIdPath = StringUtils.format(ITEM_ID_PATH, new String[]{ExchangeUtils.itemTypeFor(folderName)});
            // The @Id and @ChangeKey attributes of the created item become the ItemId and
            // ChangeKey columns.
            responseMap.put(itemIdPath + "@Id", "ItemId");
            responseMap.put(itemIdPath + "@ChangeKey", "ChangeKey");
            mapper.mapColumns(responseMap, itemIdPath, false);
            mapper.parse(response);
            mapper.writeRows();
        }
        catch (Exception ex) {
            Exception err = ex;

            // The response is read again, so a SOAP fault body can replace the original exception
            // with the fault code and string.
            String response = StringUtils.toText(request.getResponse());

            if (!StringUtils.isNullOrEmpty(response) && response.indexOf("<s:Fault>") > -1) {
                responseMap.put(ExchangeUtils.faultXPath + "/faultcode", "ResponseCode");
                responseMap.put(ExchangeUtils.faultXPath + "/faultstring", "MessageText");
                mapper.setPrefix("");
                mapper.mapColumns(responseMap, ExchangeUtils.faultXPath, false);
                mapper.parse(response);
                ArrayList faultRows = mapper.getRows();
                err = new ServiceException("ExchangeError [" + ((ResultRow)faultRows.get(0)).get("ResponseCode") + "]", ((ResultRow)faultRows.get(0)).get("MessageText"));
            }

            ExchangeUtils.logRequestError(session, request, err);
            // Whatever the cause, the caller receives a WrappedException.
            throw new WrappedException(err);
        }
    }

    /**
     * For each fieldname# input, builds a t:-prefixed element path and adds the fieldvalue# with
     * the same index there. For example, item path Message and field Subject give
     * t:Message/t:Subject. The fieldotherxpath# and fieldotherindex# inputs are read at the same
     * index.
     */
    private String buildFieldsXml(String folder) throws ServiceException {
        XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.setFormatted(false);
        String itemPath = ExchangeUtils.itemTypeFor(folder);
        for (int i = 0; i < session.getCount("fieldname"); i++) {
            // The _Aggregate suffix is removed from the name; when it is present, the value goes
            // on the item path itself rather than on a child element.
            String fieldName = session.getIndexedValue("fieldname", i).replace("_Aggregate", "");
            String otherXPath = session.getIndexedValue("fieldotherxpath", i);
            String key = session.getIndexedValue("fieldotherindex", i);
            if (ExchangeUtils.recurrenceFieldNames.indexOf(fieldName) >= 0) {
                continue;
            }
            String fieldPath = itemPath;

            if (session.getIndexedValue("fieldname", i).indexOf("_Aggregate") < 0) {
                fieldPath = fieldPath + "/" + fieldName;
            }

            // A non-empty fieldotherxpath replaces the computed path entirely.
            if (!StringUtils.isNullOrEmpty(otherXPath)) {
                fieldPath = ExchangeUtils.trimItemPath(itemPath, otherXPath, key);
            }

            // Only one trailing slash is removed, so the prefixing below does not produce an empty
            // t: segment.
            if (fieldPath.endsWith("/")) {
                fieldPath = fieldPath.substring(0, fieldPath.length() - 1);
            }

            fieldPath = prefixPath("t", itemPath, fieldPath);

            if (fieldPath.indexOf("{rec_type}") > -1) {
                fieldPath = fieldPath.replace("{rec_type}", ExchangeUtils.getRecurrenceType());
            }

            if (fieldPath.indexOf("{rec_dur}") > -1) {
                fieldPath = fieldPath.replace("{rec_dur}", ExchangeUtils.getRecurrenceDuration());
            }

            // The value is placed at the path with any {key} marker removed.
            xmlBuilder.add(fieldPath.replace("{key}", ""), session.getIndexedValue("fieldvalue", i));

            // A non-empty index key becomes a Key attribute, set on the path up to the {key}
            // marker or, with no marker, on the whole path.
            if (!StringUtils.isNullOrEmpty(key)) {
                if (fieldPath.indexOf("{key}") > -1)
                    xmlBuilder.add(fieldPath.substring(0, fieldPath.indexOf("{key}")) + "@Key", key);
                else
                    xmlBuilder.add(fieldPath + "@Key", key);
            }
        }

        return xmlBuilder.toString();
    }

    /**
     * Escapes the five XML special characters for use in text or attribute values, e.g. a<"b"
     * becomes a&lt;&quot;b&quot;. Null passes through as null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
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

    /**
     * Puts the prefix before the first segment and after every slash; for example, prefix t and
     * path Contact/Email give t:Contact/t:Email.
     */
    private String prefixPath(String prefix, String itemPath, String curPath) {
        return prefix + ":" + curPath.replace("/", "/" + prefix + ":");
    }

    /**
     * Matches are exact and case-sensitive. calendar gets SendMeetingInvitations=SendToNone,
     * contacts and tasks get no attribute, and any other name gets MessageDisposition=SaveOnly.
     */
    private String getMessageDisposition(String folderName) {
        String saveOnly = " MessageDisposition=\"SaveOnly\"";
        String sendToNone = " SendMeetingInvitations=\"SendToNone\"";
        if (folderName.equals("calendar")) {
            return sendToNone;
        }
        if (folderName.equals("contacts") || folderName.equals("tasks")) {
            return "";
        }
        return saveOnly;
    }

    public String getDescription() {
        return buildDescription();
    }

    protected String buildDescription() {
        return "<rsb:info desc='Finds the specified Items on an Exchange Instance.'>" +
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
