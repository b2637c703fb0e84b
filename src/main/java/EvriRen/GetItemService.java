package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Exchange Web Service implementation for retrieving Items from an Exchange Folder
 *
 */
public class GetItemService implements ExchangeCommand {
	private InputParameters request;
	private static String responsePath = "/Envelope/Body/GetItemResponse/ResponseMessages/GetItemResponseMessage";
	/**
	 * Placeholders: 0 server version, 1 base shape, 2 MIME flag, 3 body type, 4 HTML filter, 5
	 * UTF-8 conversion, 6 additional properties, 7 item ids, 8 impersonation header inside
	 * soap:Header. Request values are escaped before they are filled in; 6, 7 and 8 are inserted
	 * as built fragments.
	 */
	private static String getItemTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n"
			+ "               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n"
			+ "               xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\"\r\n"
			+ "               xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\r\n"
			+ "  <soap:Header>\r\n" + "    <t:RequestServerVersion Version=\"{0}\" />\r\n" + "{8}"
			+ "  </soap:Header>\r\n" + "  <soap:Body>\r\n" + "    <m:GetItem>\r\n" + "      <m:ItemShape>\r\n"
			+ "        <t:BaseShape>{1}</t:BaseShape>\r\n"
			+ "        <t:IncludeMimeContent>{2}</t:IncludeMimeContent>\r\n"
			+ "        <t:BodyType>{3}</t:BodyType>\r\n" + "        <t:FilterHtmlContent>{4}</t:FilterHtmlContent>\r\n"
			+ "        <t:ConvertHtmlCodePageToUTF8>{5}</t:ConvertHtmlCodePageToUTF8>\r\n" + "{6}"
			+ "      </m:ItemShape>\r\n" + "      <m:ItemIds>\r\n" + "{7}" + "      </m:ItemIds>\r\n"
			+ "    </m:GetItem>\r\n" + "  </soap:Body>\r\n" + "</soap:Envelope>";
	private static String additionalPropertiesTemplate = "        <t:AdditionalProperties>\r\n" + "{0}"
			+ "        </t:AdditionalProperties>\r\n";
	private static String itemIdTemplate = "        <t:ItemId Id=\"{0}\" />\r\n";

	public void execute(InputParameters in) throws ServiceException {
		// Assign the input parameters to a class variable
		this.request = in;

		// Initialize the various objects we'll need to do our work
		SoapRequest req = new SoapRequest();
		ResponseMapper respMapper = new ResponseMapper(this.request);
		Hashtable rszMap = new Hashtable();

		// Configure the connection
		ExchangeUtils.configureConnection(this.request, req);
		if (StringUtils.usePlatformHttpClient()) {
			// Use the platform HTTP client
			StringUtils.initPlatform(this.request, null);
			req.config("UsePlatformHTTPClient=true");
		}

		// Read the input parameters
		String foldername = this.request.getValue("foldername");
		String baseshape = "IdOnly";
		String mimecontent = (StringUtils.isNullOrEmpty(this.request.getValue("includemimecontent"))) ? "true" : this.request
				.getValue("includemimecontent");
		String bodytype = StringUtils.valueOrDefault(this.request.getValue("bodytype"), "Text");
		String filterHtmlContent = "true";
		String convertUTF8 = "true";
		// "Exchange_Online", or no platform, maps to ExchangeUtils.serverVersion; any other platform
		// value is sent as the version itself.
		String serverVer = (StringUtils.valueOrDefault(this.request.getValue("platform"), "Exchange_Online").equals("Exchange_Online")) ? ExchangeUtils.serverVersion
				: this.request.getValue("platform");
		// Create ImpersonationHeader if impersonating
		String impersonation = ExchangeUtils.buildImpersonation(this.request.getValue("ImpersonationUser"),
				this.request.getValue("ImpersonationType"));
		// Build the ItemIds xml fragment
		String itemIds = buildItemIds(this.request.getValue("itemid"));
		// Build the AdditionalProperties xml fragment
		String additionalProperties = "";
		additionalProperties = ExchangeUtils.buildFieldUris(this.request);
		// The wrapper is added only when there are field URIs, so no empty AdditionalProperties
		// element is sent.
		if (!StringUtils.isNullOrEmpty(additionalProperties)) {
			additionalProperties = StringUtils.format(additionalPropertiesTemplate,
					new String[] { additionalProperties });
		}

		// Build up the request envelope using the proper
		// template and the contents from the scenario
		req.setRequestBody(StringUtils.format(getItemTemplate, new String[] { escapeXml(serverVer), baseshape,
				escapeXml(mimecontent), escapeXml(bodytype), filterHtmlContent, convertUTF8,
				additionalProperties, itemIds, impersonation }));

		try {
			// Retrieve the response, deserialize it, and
			// retrieve the well-known path, if it exists
			req.post(req.getUrl());
			String xml = StringUtils.toText(req.getResponse());
			
			// If querying Calendar or Tasks, check for and populate the recurring information.
			if (StringUtils.equalsIgnoreCase(foldername, "Calendar") || StringUtils.equalsIgnoreCase(foldername, "Tasks")) {
				ExchangeUtils.applyRecurrenceFields(this.request, foldername, xml);
			}

			// Check for any errors
			if (xml.indexOf("NoError") >= 0) {
				// Successful response, log it and map the results
				ExchangeUtils.logRequestResponse(this.request, req);

				// Map each field's XPath to its output name
				int fldsize = this.request.getCount("fieldname");
				rszMap = new Hashtable();
				Hashtable aggs = new Hashtable();
				Hashtable headers = new Hashtable();
				Hashtable countall = new Hashtable();
				respMapper = new ResponseMapper(this.request);
				// "{key}" is stripped from the XPath first. A name containing "_Aggregate" goes to
				// the aggregate paths, with "_Aggregate" removed from the XPath. An XPath with "#"
				// goes to the count paths, with "#" removed. Anything else is a plain mapping.
				// Every path is prefixed with responsePath.
				for (int i = 0; i < fldsize; i++) {
					String fname = this.request.getIndexedValue("fieldname", i);
					String fidx = this.request.getIndexedValue("fieldindex", i);
					String fotherXpath = this.request.getIndexedValue("fieldotherxpath", i).replace("{key}", "");
					if (fname.indexOf("_Aggregate") > -1) {
						String path = fotherXpath.replace("_Aggregate", "");
						aggs.put(responsePath + path, "ews:" + fname);
					} else if (fotherXpath.indexOf("#") > -1) {
						String path = fotherXpath.replace("#", "");
						countall.put(responsePath + path, "ews:" + fname);
					} else {
						rszMap.put(responsePath + fotherXpath, "ews:" + fname);
					}
				}
				respMapper.setCountPaths(countall);
				respMapper.setAggregatePaths(aggs);
				respMapper.setStrict(false);

				// Now build the result set and generate output
				respMapper.mapColumns(rszMap, responsePath + ExchangeUtils.itemPathFor(foldername), false);
				respMapper.parse(xml);
				respMapper.writeRows();

				} else {
				// Failure, build a copy of the hashtable to
				// extract the code and message
				rszMap.put(responsePath + "/ResponseCode", "ResponseCode");
				rszMap.put(responsePath + "/MessageText", "MessageText");
				respMapper.setPrefix("");
				respMapper.mapColumns(rszMap, responsePath, false);
				respMapper.parse(xml);
				ArrayList errs = respMapper.getRows();
				throw new ServiceException("ExchangeError [" + ((ResultRow) errs.get(0)).get("ResponseCode") + "]",
						((ResultRow) errs.get(0)).get("MessageText"));
			}
		} catch (Exception e2) {
			Exception e = e2;
			// ServiceException or Exception, same variable
			String xml = StringUtils.toText(req.getResponse());
			// A SOAP fault replaces the caught exception with one built from faultcode and
			// faultstring. rszMap still holds any entries added above.
			if (!StringUtils.isNullOrEmpty(xml) && xml.indexOf("<s:Fault>") > -1) {
				// The error came in as a SOAP fault, we'll need to process it
				// the same way that error responses are processed
				// Failure, build a copy of the hashtable to
				// extract the code and message
				rszMap.put(ExchangeUtils.faultXPath + "/faultcode", "ResponseCode");
				rszMap.put(ExchangeUtils.faultXPath + "/faultstring", "MessageText");
				respMapper.setPrefix("");
				respMapper.mapColumns(rszMap, ExchangeUtils.faultXPath, false);
				respMapper.parse(xml);
				ArrayList errs = respMapper.getRows();
				e = new ServiceException("ExchangeError [" + ((ResultRow) errs.get(0)).get("ResponseCode") + "]",
						((ResultRow) errs.get(0)).get("MessageText"));
			}
			ExchangeUtils.logRequestError(this.request, req, e);
			throw new WrappedException(e);
		} 

	}

	private String buildItemIds(String itemids) {
		//XML for ItemIds
		String itemIds = "";
		// Parentheses and single quotes are removed before splitting on commas, so "('id1','id2')"
		// gives two ItemId elements. A null itemid throws.
		itemids = itemids.replace("(", "").replace(")", "").replace("'", "");
		String[] itms = StringUtils.split(itemids, true, ',');
		for (int i = 0; i < itms.length; i++) {
			itemIds += StringUtils.format(itemIdTemplate, new String[] { escapeXml(itms[i]) });
		}
		return itemIds;
	}

	/**
	 * Null passes through as null. The five XML special characters are replaced so that a value
	 * cannot end an attribute or element early; for example a"b becomes a&quot;b.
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

	public String getDescription() {
		return buildInfo();
	}

	protected String buildInfo() {
		// Built anew on each call. It lists inputs and outputs for callers and is not used by
		// execute.
		StringBuilder rszDoc = new StringBuilder();
		rszDoc
				.append("<rsb:info desc='Finds a single Item on an Exchange Instance. Returns more information than FindItem'>");
		rszDoc.append(DocBuilder.buildHeader(ExchangeUtils.providerName));
		rszDoc.append(ExchangeUtils.allConnectionFields);

		rszDoc.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		rszDoc.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
		
		//Command-specific properties
		rszDoc.append("<input name=traversal  \t\t        desc='Defines whether the search finds items in folders or the folders' dumpsters. This attribute is required.' default='Shallow'/>");
		rszDoc.append("<input name=select                desc='The columns to be selected.'/>");
		rszDoc.append("<input name=foldername            desc='The folder to search for items.'/>");
		rszDoc.append("<input name=platform              desc='The Exchange platform to use for the request.'/>");
		rszDoc.append("<input name=limit                 desc='The maximum number of results for the service to return per request. Default -1 means get all.' default='-1' />");
		rszDoc.append("<input name=filter                desc='The filter to send with the request. Used to limit the results to specific conditions.'/>");
		rszDoc.append("<input name=fieldname#            desc='The names of the columns to be returned.'/>");
		rszDoc
				.append("<input name=fieldotherxpath#      desc='The XPath of the column for the request/response.'/>");
		rszDoc.append("<input name=fielduri#             desc='The Exchange-specific URI for the column.'/>");
		rszDoc
				.append("<output name=itemid               desc='The ID of the item.' />");
		rszDoc
				.append("<output name=itemchangekey        desc='The ChangeKey of the item.' />");
		rszDoc
				.append("<output name=*                    desc='Entities may be returned with many values.'/>");
		rszDoc.append("</rsb:info>");
		return rszDoc.toString();
	}

}
