/*
 * Reads a mailbox's out-of-office settings over SOAP and writes them out as rows. execute fills
 * the request template with the target address and an impersonation header, posts it, and checks
 * the response text for "NoError". If that marker is missing, it maps the fault and
 * response-message fields and throws an ExchangeException built from whichever code is present. On
 * success it maps six fields under the OofSettings element, parses the response and writes the
 * rows. Failures from the try block are logged and rethrown wrapped; a SOAP fault in the response
 * takes the place of the original exception.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class OofSettingsOperation implements ExchangeOperation
{
	private RequestParams context;

	/**
	 * Base XPath of the settings element. All six success columns are mapped relative to it.
	 */
	private static String oofSettingsPath = "/Envelope/Body/GetUserOofSettingsResponse/OofSettings";

    /**
     * {0} receives the mailbox address and {1} the whole SOAP header block, matching the array
     * order in the format call below.
     */
    private static String requestTemplate =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n" +
        "               xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \r\n" +
        "               xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" +
        "               xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\"\r\n" +
        "               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">\r\n" +
        "{1}" +
        "  <soap:Body>\r\n" +
        "    <m:GetUserOofSettingsRequest>\r\n" +
        "      <t:Mailbox>\r\n" +
        "        <t:Address>{0}</t:Address>\r\n" +
        "      </t:Mailbox>\r\n" +
        "    </m:GetUserOofSettingsRequest>\r\n" +
        "  </soap:Body>\r\n" +
        "</soap:Envelope>";

	public void execute(RequestParams context) throws ExchangeException
	{
    	this.context = context;
	    SoapRequest sr = new SoapRequest();
	    ResponseReader rr = new ResponseReader(context);
	    // The "ews" prefix is used for the success parse, and both error paths reset it to ""
	    // before mapping their own paths.
	    rr.setPrefix("ews");
        Hashtable ofp = new Hashtable();
        ExchangeUtil.configureConnection(context, sr);

        String header = "";

    	// When the platform HTTP client is in use, the platform is initialised and the request is
    	// configured for it before the body is built.
    	if (StringUtil.usePlatformHttpClient())
    	{
			StringUtil.initPlatform(context, null);
    		sr.config("UsePlatformHTTPClient=true");
		}

    	// OofUser fills the Address element, while the two impersonation values go only into the
    	// SOAP header.
    	String oofUser = this.context.getValue("OofUser");
    	String impersonationUser = this.context.getValue("ImpersonationUser");
    	String impersonationType = this.context.getValue("ImpersonationType");

    	// A Header element is always sent; its content comes entirely from buildImpersonation.
    	header = "  <soap:Header>\r\n" + 
                 ExchangeUtil.buildImpersonation(impersonationUser, impersonationType) +
                 "  </soap:Header>\r\n";

	    sr.setRequestBody(StringUtil.format(requestTemplate, new String[] { oofUser, header }));
	    try
	    {
	        sr.post(sr.getUrl());
	        String response = StringUtil.toText(sr.getResponse());
            // Success is decided by a plain substring search over the whole response text, not by
            // a parsed response code.
            if (response.indexOf("NoError") < 0)
            {
                // The fault paths and the response-message paths are mapped together from the
                // root, so whichever kind the server returned lands in one row.
                ofp.put("/Envelope/Body/Fault/detail/ErrorCode", "FaultCode");
                ofp.put("/Envelope/Body/Fault/faultstring", "FaultString");
                ofp.put("/Envelope/Body/GetUserOofSettingsResponse/ResponseMessage/ResponseCode", "ResponseCode");
                ofp.put("/Envelope/Body/GetUserOofSettingsResponse/ResponseMessage/MessageText", "MessageText");
                rr.setPrefix("");
                rr.mapColumns(ofp, "/", false);
                rr.parse(response);
                ArrayList results = rr.getRows();
                // The "<code>" placeholder is filled from FaultCode if present, otherwise from
                // ResponseCode. For example, a ResponseCode of X gives "ExchangeError [X]". If
                // neither code is present, the literal placeholder stays and the details are
                // empty.
                String eCode = "ExchangeError [<code>]";
                String eDetails = "";
                // Only the first parsed row is examined.
                ResponseMessage responseMessage = (ResponseMessage)results.get(0);
                if (!StringUtil.isNullOrEmpty(responseMessage.get("FaultCode")))
                {
                    eCode = eCode.replace("<code>", responseMessage.get("FaultCode"));
                    eDetails = responseMessage.get("FaultString");
                }
                else if (!StringUtil.isNullOrEmpty(responseMessage.get("ResponseCode")))
                {
                    eCode = eCode.replace("<code>", responseMessage.get("ResponseCode"));
                    eDetails = responseMessage.get("MessageText");
                }
                throw new ExchangeException(eCode, eDetails);
            }
            // The exchange is logged here, after the NoError check has passed and before the
            // settings are parsed.
            ExchangeUtil.logRequestResponse(this.context, sr);
            ofp.put(oofSettingsPath + "/OofState", "OofState");
            ofp.put(oofSettingsPath + "/ExternalAudience", "ExternalAudience");
            ofp.put(oofSettingsPath + "/Duration/StartTime", "StartTime");
            ofp.put(oofSettingsPath + "/Duration/EndTime", "EndTime");
            ofp.put(oofSettingsPath + "/InternalReply/Message", "InternalReply");
            ofp.put(oofSettingsPath + "/ExternalReply/Message", "ExternalReply");
            // Mapping is rooted at the OofSettings element, so the column names become the output
            // names listed by buildDescription.
            rr.mapColumns(ofp, oofSettingsPath, false);
            rr.parse(response);
            rr.writeRows();
	    }
	    catch (Exception ex)
	    {
		    // The response is read again because the string from the try block is out of scope
		    // here.
		    String response = StringUtil.toText(sr.getResponse());
		    Exception exToThrow = ex;
            // A fault-derived ExchangeException replaces the caught exception only when the
            // response text contains "<s:Fault>"; otherwise the original is kept.
            if (!StringUtil.isNullOrEmpty(response) && response.indexOf("<s:Fault>") > -1)
            {
                ofp.put(ExchangeUtil.faultXPath + "/faultcode", "ResponseCode");
                ofp.put(ExchangeUtil.faultXPath + "/faultstring", "MessageText");
                rr.setPrefix("");
                rr.mapColumns(ofp, ExchangeUtil.faultXPath, false);
                rr.parse(response);
                ArrayList results = rr.getRows();
                // The code and message come from the first parsed row's ResponseCode and
                // MessageText columns.
                exToThrow = new ExchangeException("ExchangeError [" + ((ResponseMessage)results.get(0)).get("ResponseCode") + "]", ((ResponseMessage)results.get(0)).get("MessageText"));
            }
            ExchangeUtil.logRequestError(this.context, sr, exToThrow);
	        // Every failure is logged with the request first and then rethrown wrapped, so callers
	        // see WrappedException rather than the inner type.
	        throw new WrappedException(exToThrow);
	    }
	}

    public String describe()
    {
        return buildDescription();
    }

    /**
     * Assembles the info markup: a header built from contactPath, the shared connection fields,
     * then input and output entries, closed with </rsb:info>.
     */
    protected String buildDescription()
    {
        StringBuilder desc = new StringBuilder();
        desc.append("<rsb:info desc='Updates the specified Item on an Exchange Instance.'>");
        desc.append(DescriptionFormatter.buildHeader(ExchangeUtil.contactPath));
        desc.append(ExchangeUtil.allConnectionFields);
        desc.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
        desc.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
        desc.append("<input  name=user              desc='The email address of the user whose OOF settings to retreive.' />");
        desc.append("<output name=OofState          desc='The user's Out of Office (OOF) state. (Disabled or Enabled or Scheduled)' />");
        desc.append("<output name=ExternalAudience  desc='The value that determines to whom external Out of Office (OOF) messages are sent. (None or Known or All)' />");
        desc.append("<output name=StartTime         desc='Represents the start of the time span set with an OOF status.' />");
        desc.append("<output name=EndTime           desc='Represents the end of the time span set with an OOF status.' />");
        desc.append("<output name=InternalReply     desc='The out of office (OOF) response sent to other users in the user's domain or trusted domains.' />");
        desc.append("<output name=ExternalReply     desc='The out of office (OOF) response that is sent to addresses outside the recipient's domain or trusted domains.' />");
        desc.append("</rsb:info>");
        return desc.toString();
    }

}
