/*
 * Deletes one Exchange item with a SOAP DeleteItem request and reports the server's response code
 * as output rows. execute reads its inputs from RequestParams, checks the folder name, fills the
 * placeholders of REQUEST_TEMPLATE with escaped values and posts the request through SoapRequest.
 * If the reply has no "NoError" text, ResponseReader pulls out the code and message and an
 * ExchangeException is thrown. The catch block below catches that exception and any other failure.
 * If the reply holds a SOAP fault, the exception is rebuilt from the fault; it is then logged and
 * rethrown wrapped. getInfo describes the inputs and outputs in an rsb:info block.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class DeleteItemCommand implements ExchangeOperation {
    private RequestParams connection;
    /**
     * Row path under which ResponseClass, ResponseCode and MessageText are mapped to columns when
     * the reply is parsed.
     */
    private static String RESPONSE_PATH = "/Envelope/Body/DeleteItemResponse/ResponseMessages/DeleteItemResponseMessage";
    /**
     * Placeholders, in the order passed to StringUtil.format: {0} server version, {1} DeleteItem
     * attributes, {2} item id, {3} change key, {4} impersonation header XML.
     */
    private static String REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
    		 "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"" + 
    		"               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"" + 
    		"               xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\">" + 
    		"  <soap:Header>\r\n" + 
    		"    <t:RequestServerVersion Version=\"{0}\" />\r\n" + 
    		"{4}" + 
    		"  </soap:Header>\r\n" + 
    		"  <soap:Body>" +
    		 "    <m:DeleteItem {1}>" +
    		"      <m:ItemIds>" +
    		"        <t:ItemId Id=\"{2}\" ChangeKey=\"{3}\" />" + 
    		"      </m:ItemIds>" + 
    		"    </m:DeleteItem>" + 
    		"  </soap:Body>" + 
    		"</soap:Envelope>";


	public void execute(RequestParams params) throws ExchangeException {
		this.connection = params;

		SoapRequest request = new SoapRequest();
		ResponseReader xmlReader = new ResponseReader(params);
		// The success path parses with this "ews" prefix; both error paths switch the prefix to
		// empty before mapping.
		xmlReader.setPrefix("ews");

		// Maps an XPath to a column name; the success, error and fault branches each fill it
		// before calling mapColumns.
		Hashtable responseMap = new Hashtable();

		ExchangeUtil.configureConnection(params, request);

		if (StringUtil.usePlatformHttpClient()) {
			StringUtil.initPlatform(params, null);
			request.config("UsePlatformHTTPClient=true");
		}

		// deletetype falls back to HardDelete; buildDeleteAttributes escapes it and puts it into
		// the DeleteType attribute.
		String deleteType = StringUtil.valueOrDefault(connection.getValue("deletetype"), "HardDelete");

		// foldername is needed: with null, buildDeleteAttributes throws NullPointerException
		// before the membership check.
		String folderName = this.connection.getValue("foldername");
		String itemId = this.connection.getValue("itemid");
		String itemChangeKey = this.connection.getValue("itemchangekey");
		String platform = StringUtil.valueOrDefault(this.connection.getValue("platform"), "Exchange_Online");

		// A missing platform and Exchange_Online are replaced by ExchangeUtil.serverVersion;
		// any other value is sent as given.
		if (platform.equals("Exchange_Online")) {
			platform = ExchangeUtil.serverVersion;
		} else {
			platform = this.connection.getValue("platform");
		}

		String deleteAttributes = buildDeleteAttributes(folderName, deleteType);
		// The impersonation XML fills {4} inside soap:Header and goes into the body as returned,
		// without escaping.
		String sourceImpersonation = ExchangeUtil.buildImpersonation(this.connection.getValue("ImpersonationUser"),
				this.connection.getValue("ImpersonationType"));

		// Membership is checked on the lower-cased name. The calendar and tasks attributes match
		// those names in any case.
		if (!ExchangeUtil.folderNames.contains(folderName.toLowerCase())) {
			// Thrown before anything is posted and outside the try, so no request or error is
			// logged for it.
			throw new WrappedException("The table name [" + folderName + "] is not a valid table name.");
		}

		// deleteAttributes is not escaped again because buildDeleteAttributes already escaped the
		// delete type; a null id or change key stays null through escapeXml.
		request.setRequestBody(StringUtil.format(REQUEST_TEMPLATE, new String[] { escapeXml(platform), deleteAttributes,
				escapeXml(itemId), escapeXml(itemChangeKey), sourceImpersonation }));

		try {
			request.post(request.getUrl());
			String response = StringUtil.toText(request.getResponse());

			// A plain substring test: "NoError" anywhere in the reply counts as success.
			if (response.indexOf("NoError") < 0) {
				responseMap.put(RESPONSE_PATH + "/ResponseCode", "ResponseCode");
				responseMap.put(RESPONSE_PATH + "/MessageText", "MessageText");
				xmlReader.setPrefix("");
				xmlReader.mapColumns(responseMap, RESPONSE_PATH, false);
				xmlReader.parse(response);

				ArrayList responseList = xmlReader.getRows();
				// Only the first parsed row supplies code and message; the exception thrown here
				// is caught by the catch below, then logged and wrapped.
				throw new ExchangeException("ExchangeError [" + ((ResponseMessage) responseList.get(0)).get("ResponseCode") + "]",
						((ResponseMessage) responseList.get(0)).get("MessageText"));
			}

			// The exchange is logged only on success, before the reply is parsed into rows.
			ExchangeUtil.logRequestResponse(connection, request);
			// The "@" form maps the ResponseClass attribute of the message element rather than a
			// child element.
			responseMap.put(RESPONSE_PATH + "@ResponseClass", "ResponseClass");
			responseMap.put(RESPONSE_PATH + "/ResponseCode", "ResponseCode");

			xmlReader.mapColumns(responseMap, RESPONSE_PATH, false);
			xmlReader.parse(response);

			// writeRows emits the mapped ResponseClass and ResponseCode values as the command's
			// output.
			xmlReader.writeRows();
		} catch (Exception e) {
			// The reply is read again here; it can be empty when the post itself failed, and then
			// e is kept as it is.
			String response = StringUtil.toText(request.getResponse());

			if (!StringUtil.isNullOrEmpty(response)) {
				// A fault reply replaces e with an ExchangeException built from faultcode and
				// faultstring.
				if (response.indexOf("<s:Fault>") > -1) {
					responseMap.put(ExchangeUtil.faultXPath + "/faultcode", "ResponseCode");
					responseMap.put(ExchangeUtil.faultXPath + "/faultstring", "MessageText");
					xmlReader.setPrefix("");
					xmlReader.mapColumns(responseMap, ExchangeUtil.faultXPath, false);
					xmlReader.parse(response);

					ArrayList errorArrayList = xmlReader.getRows();
					e = new ExchangeException("ExchangeError [" + ((ResponseMessage) errorArrayList.get(0)).get("ResponseCode") + "]",
							((ResponseMessage) errorArrayList.get(0)).get("MessageText"));
				}
			}

			// Every failure that reaches here is logged with the request and rethrown as a
			// WrappedException.
			ExchangeUtil.logRequestError(connection, request, e);
			throw new WrappedException(e);
		}
	}

	/**
	 * Adds one attribute for calendar or tasks, matched in any case. Example: "Calendar" with
	 * HardDelete gives DeleteType="HardDelete" SendMeetingCancellations="SendToNone".
	 */
	private String buildDeleteAttributes(String folderName, String deleteType) {
		String deleteAttributes = "DeleteType=\"" + escapeXml(deleteType) + "\"";

		String meetingCancellations = " SendMeetingCancellations=\"SendToNone\"";

		String affectedTaskOccurrences = " AffectedTaskOccurrences=\"SpecifiedOccurrenceOnly\"";

		if (folderName.equalsIgnoreCase("calendar")) {
			deleteAttributes = deleteAttributes + meetingCancellations;
		} else if (folderName.equalsIgnoreCase("tasks")) {
			deleteAttributes = deleteAttributes + affectedTaskOccurrences;
		}

		return deleteAttributes;
	}

	/**
	 * Replaces the five XML special characters and keeps null as null. Example: a"b<c becomes
	 * a&quot;b&lt;c.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;

		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getInfo() {
		return buildInfo();
	}

	/**
	 * Assembles the description from a header built with ExchangeUtil.providerName, the shared
	 * connection fields and the command's own input and output elements.
	 */
	protected String buildInfo() {
		StringBuilder buffer = new StringBuilder();

		buffer.append("<rsb:info desc='Deletes the specified Item on an Exchange Instance.'>");

		buffer.append(DescriptionFormatter.buildHeader(ExchangeUtil.providerName));
		buffer.append(ExchangeUtil.allConnectionFields);

		buffer.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		buffer.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
		buffer.append("<input name=deletetype\t\t        desc='Defines the delete type for the command.' default='HardDelete'/>");
		buffer.append("<input name=foldername            desc='The folder containing the item.'/>");
		buffer.append("<input name=itemid                desc='The ID of the item.' />");

		buffer.append("<output name=*                    desc='Entities may be returned with many values.'/>");
		buffer.append("</rsb:info>");

		return buffer.toString();
	}
}
