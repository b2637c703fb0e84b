package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The GetAttachmentOperation class is responsible for performing the GetAttachment command.
 */
public class GetAttachmentOperation implements ExchangeCommand {
    private InputParameters request; // The InputParameters object of the current request.
    /**
     * Root of every mapped XPath below; changing it moves all mappings.
     */
    private static String responseMessagePath = "/Envelope/Body/GetAttachmentResponse/ResponseMessages/GetAttachmentResponseMessage";
    /**
     * {0} is IncludeMimeContent as "true" or "false"; {1} is the value from toBodyType.
     */
    private static String attachmentShapeTemplate = "<AttachmentShape>\r\n  <IncludeMimeContent>{0}</IncludeMimeContent>\r\n  <BodyType>{1}</BodyType>\r\n</AttachmentShape>\r\n";
    /**
     * Placeholders: {0} server version, {1} attachment ids, {2} attachment shape, {3}
     * impersonation block. fmtValues must keep this order.
     */
    private static String envelopeTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\nxmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\nxmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\nxmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">\r\n  <soap:Header>\r\n    <t:RequestServerVersion Version=\"{0}\" />\r\n{3}  </soap:Header>\r\n  <soap:Body>\r\n    <GetAttachment xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\"\r\n    xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">\r\n      {1}      {2}    </GetAttachment>\r\n  </soap:Body>\r\n</soap:Envelope>";

    /**
     * This method is responsible for utilizing the InputParameters object to build the server request, perform the GetAttachment operation, and map the server's response to the
     * ResponseMapper class.
     * 
     * @param pRequest
     *                    The InputParameters object holding the request inputs.
     */
    public void execute(InputParameters pRequest) throws ServiceException {
        request = pRequest;
        SoapRequest http = new SoapRequest();
        ResponseMapper response = new ResponseMapper(pRequest);
        String BodyType, xmlResponseMessage;
        boolean IncludeMimeContent;
        // Result columns get the "ews" prefix. Error paths reset it to empty so rows are read back
        // by bare names.
        response.setPrefix("ews");
        Hashtable<String, String> mapping = new Hashtable<String, String>();
        ArrayList<ResultRow> rows;

        // Parse server/authentication credentials and other configuration settings from the given InputParameters object.
        ExchangeUtils.configureConnection(pRequest, http);

        // Platform initialisation must run before the connection is switched to the platform
        // client.
        if (StringUtils.usePlatformHttpClient()) {
            StringUtils.initPlatform(pRequest, null);
            http.config("UsePlatformHTTPClient=true");
        }

        // Generate the SOAP request from the request inputs.
        String platform = (StringUtils.valueOrDefault(request.getValue("platform"), "Exchange_Online").equals("Exchange_Online") ? ExchangeUtils.serverVersion : request.getValue("platform"));
        String impersonationBlock = ExchangeUtils.buildImpersonation(request.getValue("ImpersonationUser"), request.getValue("ImpersonationType"));

        // Ids are separated by ';' and each one is XML-escaped. "a;b" yields two AttachmentId
        // elements.
        String FileAttachmentIDs[] = StringUtils.split(request.getValue("AttachmentIDs"), false, ';');
        String AttachmentIds = "";
        for (int i = 0; i < FileAttachmentIDs.length; i++) {
            AttachmentIds += "<t:AttachmentId Id=\"" + escapeXml(FileAttachmentIDs[i]) + "\"/>\r\n";
        }
        AttachmentIds = "<AttachmentIds>\r\n" + AttachmentIds + "</AttachmentIds>\r\n";
        IncludeMimeContent = StringUtils.parseBoolean(request.getValue("IncludeMimeContent"), false);
        BodyType = request.getValue("BodyType");

        String attachmentShape = "";
        // The shape is sent only when MIME content is requested or a body type is given. Otherwise
        // the element is omitted.
        if (IncludeMimeContent || !StringUtils.isNullOrEmpty(BodyType))
            attachmentShape = StringUtils.format(attachmentShapeTemplate, new String[]{IncludeMimeContent + "", toBodyType(BodyType)});

        // platform is ExchangeUtils.serverVersion for Exchange_Online, otherwise the platform
        // input verbatim.
        String[] fmtValues = {platform, AttachmentIds, attachmentShape, impersonationBlock};

        String soapRequest = StringUtils.format(envelopeTemplate, fmtValues);

        // Set the body of the SOAP envelope to the written xmlRequest.
        http.setRequestBody(soapRequest);

        try {
            // Submit the request via a POST command.
            http.post(http.getUrl());

            // Derive the server's response and check for error messages.
            xmlResponseMessage = StringUtils.toText(http.getResponse());

            // A plain substring test. Without "NoError" anywhere, the first row's code and text
            // become the exception, which the catch below then wraps.
            if (xmlResponseMessage.indexOf("NoError") < 0) {
                // Error message returned. Derive and handle the error.
                mapping.put(responseMessagePath + "/ResponseCode", "ResponseCode");
                mapping.put(responseMessagePath + "/MessageText", "MessageText");
                response.setPrefix("");
                response.mapColumns(mapping, responseMessagePath, false);
                response.parse(xmlResponseMessage);
                rows = response.getRows();
                throw new ServiceException("ExchangeError [" + rows.get(0).get("ResponseCode") + "]", rows.get(0).get("MessageText"));
            }

            // Log the server's response.
            ExchangeUtils.logRequestResponse(pRequest, http);

            // One result row per FileAttachment under the response message.
            mapping.put(responseMessagePath + "@ResponseClass", "ResponseClass");
            mapping.put(responseMessagePath + "/ResponseCode", "ResponseCode");

            mapping.put(responseMessagePath + "/Attachments/FileAttachment/AttachmentId@Id", "AttachmentId");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/Name", "Name");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/ContentType", "ContentType");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/ContentId", "ContentId");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/ContentLocation", "ContentLocation");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/Size", "Size");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/LastModifiedTime", "LastModifiedTime");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/IsInline", "IsInline");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/IsContactPhoto", "IsContactPhoto");
            mapping.put(responseMessagePath + "/Attachments/FileAttachment/Content", "Content");
            response.mapColumns(mapping, responseMessagePath + "/Attachments/FileAttachment", false);

            // Map the SOAP response to the ResponseMapper object.
            response.parse(xmlResponseMessage);
            response.writeRows(); // Alert the ResponseMapper that the mapping is complete.
        } catch (Exception eHttp) {
            // Log the request/response and throw a Java exception.
            xmlResponseMessage = StringUtils.toText(http.getResponse());
            // Any failure, including the error thrown above, lands here. A SOAP fault in the
            // transferred data replaces the exception before logging and wrapping.
            if (!StringUtils.isNullOrEmpty(xmlResponseMessage))
                if (xmlResponseMessage.indexOf("<s:Fault>") > -1) {
                    mapping.put(ExchangeUtils.faultXPath + "/faultcode", "ResponseCode");
                    mapping.put(ExchangeUtils.faultXPath + "/faultstring", "MessageText");
                    response.setPrefix("");
                    response.mapColumns(mapping, ExchangeUtils.faultXPath, false);
                    response.parse(xmlResponseMessage);
                    rows = response.getRows();
                    eHttp = new ServiceException("ExchangeError [" + rows.get(0).get("ResponseCode") + "]", rows.get(0).get("MessageText"));
                }

            ExchangeUtils.logRequestError(pRequest, http, eHttp);
            throw new WrappedException(eHttp);
        }
    }

    /**
     * Empty or "best" gives Best and "html" gives HTML, case ignored. Anything else becomes Text.
     */
    private String toBodyType(String value) throws ServiceException {
        String result = "";
        if (StringUtils.isNullOrEmpty(value))
            result = "Best";
        else if (value.equalsIgnoreCase("best"))
            result = "Best";
        else if (value.equalsIgnoreCase("html"))
            result = "HTML";
        else
            result = "Text";
        return result;
    }

    // Escapes a value for use inside an XML attribute.
    private static String escapeXml(String value) {
        // null is returned unchanged.
        if (value == null)
            return value;
        // & is replaced first so later entities are not escaped again: "<" becomes "&lt;", not
        // "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Returns an empty name.
     * 
     * @return String
     */
    public String getName() {
        // Always empty.
        return "";
    }
}
