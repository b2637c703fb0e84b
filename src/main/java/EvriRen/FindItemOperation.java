/*
 * Builds an Exchange Web Services FindItem SOAP request from the named values in a RequestParams,
 * posts it, and turns the XML reply into result rows. execute gathers folder, paging, field and
 * filter values, then picks either a CalendarView (when isCalendarFilter accepts the filter) or an
 * IndexedPageItemView, and fills requestTemplate through StringUtil.format. The reply text is
 * parsed by ResponseReader up to three times: for error codes when NoError is absent, for the
 * RootFolder paging attributes, and with a fresh reader for the requested item columns. describe
 * returns an rsb:info block listing the inputs and outputs.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * connection is overwritten at the start of every execute call and read throughout it.
 */
public class FindItemOperation implements ExchangeOperation  {

    /* main construction values */
    private RequestParams connection;

    /* service static strings */
    private static String responseMessagePath = "/Envelope/Body/FindItemResponse/ResponseMessages/FindItemResponseMessage";
    /**
     * XPath of the RootFolder element; paging attributes are appended with "@" and item paths from
     * fieldotherxpath are appended directly.
     */
    private static String rootFolderPath = responseMessagePath + "/RootFolder";
    /**
     * Filled in execute by position: {0} server version, {1} traversal, {2} base shape, {3}
     * AdditionalProperties block, {4} view element, {5} restriction, {6} sort order, {7} folder
     * ids, {8} impersonation header. An empty string at {3} to {6} or {8} drops that part
     * entirely, since each filled value carries its own indentation and line break.
     */
    private static String requestTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" +
                                            "               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n" +
                                            "               xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\"\r\n" +
                                            "               xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\r\n" +
                                            "  <soap:Header>\r\n" +
                                            "    <t:RequestServerVersion Version=\"{0}\" />\r\n" +
                                            "{8}" +
                                            "  </soap:Header>\r\n" +
                                            "  <soap:Body>\r\n" +
                                            "    <m:FindItem Traversal=\"{1}\">\r\n" +
                                            "      <m:ItemShape>\r\n" +
                                            "        <t:BaseShape>{2}</t:BaseShape>\r\n" +
                                            "{3}" +
                                            "      </m:ItemShape>\r\n" +
                                            "{4}" +
                                            "{5}" +
                                            "{6}" +
                                            "      <m:ParentFolderIds>\r\n" +
                                            "{7}" +
                                            "      </m:ParentFolderIds>\r\n" +
                                            "    </m:FindItem>\r\n" +
                                            "  </soap:Body>\r\n" +
                                            "</soap:Envelope>";

    /**
     * Searched for in the raw reply text rather than through ResponseReader.
     */
    private static String includesLastItemAttribute = "IncludesLastItemInRange";
    /**
     * Wraps the caller's filter verbatim; used only when the filter does not select a
     * CalendarView.
     */
    private static String restrictionTemplate = "      <m:Restriction>{0}</m:Restriction>\r\n";
    /**
     * Wraps the field URI list from ExchangeUtil.buildFieldUris; skipped when that list is empty.
     */
    private static String additionalPropertiesTemplate = "        <t:AdditionalProperties>\r\n{0}        </t:AdditionalProperties>\r\n";
    
    /**
     * Quoted field names that buildCalendarView looks for in the lowercased filter, to find where
     * each date constant begins.
     */
    private static String startDateAttribute = "\"calendar:start\"";
    private static String endDateAttribute = "\"calendar:end\"";
    /**
     * These fragments are all lowercase because isCalendarFilter compares them with a normalized,
     * lowercased filter; a mixed-case fragment would never match.
     */
    private static String greaterThanStartFilter = "<t:isgreaterthan><t:fielduri fielduri=\"calendar:start\"";
    private static String lessThanEndFilter = "<t:islessthan><t:fielduri fielduri=\"calendar:end\"";
    private static String greaterThanOrEqualStartFilter = "<t:isgreaterthanorequalto><t:fielduri fielduri=\"calendar:start\"";
    private static String lessThanOrEqualEndFilter = "<t:islessthanorequalto><t:fielduri fielduri=\"calendar:end\"";
    /**
     * Matches only a constant of true, so a filter testing isrecurring against false is not
     * treated as a calendar filter.
     */
    private static String recurringFilter = "<t:isequalto><t:fielduri fielduri=\"calendar:isrecurring\" /><t:fielduriorconstant><t:constant value=\"true\" /></t:fielduriorconstant></t:isequalto>";
  
    /* ------------------------------------------------------------------------------------------------------------ */

    public FindItemOperation() {
    }

    /* ------------------------------------------------------------------------------------------------------------ */

    public void execute(RequestParams params) throws ExchangeException  {

        /* initiate the request variables */
        String root, message;
        int i, nodes;

        int fieldIndex;
        String fields;

        /* initialize the connection */
        connection = params;

        /* establish the request (soap) and response (reader) */
        SoapRequest soapRequest = new SoapRequest();
        ResponseReader responseReader = new ResponseReader(connection);

        /* initialize incoming variables */
        Hashtable fieldsUriTable = new Hashtable();

        /* apply general connection properties */
        ExchangeUtil.configureConnection(connection, soapRequest);

        // Runs after the general connection settings: the platform is initialized and the SOAP
        // request is told to use the platform HTTP client.
        if (StringUtil.usePlatformHttpClient()) {
            StringUtil.initPlatform(connection, null);
            soapRequest.config("UsePlatformHTTPClient=true");
        }

        /* request option parameters */
        String traversal = StringUtil.valueOrDefault(connection.getValue("traversal"), "Shallow");
        // Always IdOnly; any further columns come only from the AdditionalProperties block.
        String baseShape = "IdOnly";
        String folderName = connection.getValue("foldername");
        String folderId = connection.getValue("parentfolderid");

        String folderIdList = "", platform = "";

        // A missing platform input or the value Exchange_Online both map to
        // ExchangeUtil.serverVersion; any other value is sent verbatim as RequestServerVersion.
        if (StringUtil.valueOrDefault(connection.getValue("platform"), "Exchange_Online").equals("Exchange_Online"))
            platform = ExchangeUtil.serverVersion;
        else 
            platform = connection.getValue("platform");

        String filter = connection.getValue("filter");
        connection.getValue("sortorder");

        String impersonationTag = "";
        String restriction = "";
        // Inserted verbatim at {6}; an empty value leaves no sort element in the request.
        String sortOrder = StringUtil.valueOrDefault(connection.getValue("sortorder"), "");
        String view = "";

        /* validate the folder parameter before sending request */
        if (!StringUtil.isNullOrEmpty(folderId)) {
          folderIdList = ExchangeUtil.buildFolderIds(folderId, false);
        }
        else if (!StringUtil.isNullOrEmpty(folderName)) {
          folderIdList = ExchangeUtil.buildFolderIds(folderName, true);
        }
        else {
          folderIdList = ExchangeUtil.buildFolderIds("*", true);
        }

        /* insert any impersonation information into the request */
        impersonationTag = ExchangeUtil.buildImpersonation(connection.getValue("ImpersonationUser"), connection.getValue("ImpersonationType"));

        /* get the indexed page parameters */
        int pageSize = StringUtil.parseInt(connection.getValue("pagesize"), -1);
        // Outside the calendar case the smaller positive value of limit and pagesize caps the
        // page. For example, limit 50 with pagesize 100 gives 50, limit 200 with pagesize 100
        // gives 100, and limit 50 with pagesize -1 gives 50. When both are -1 the result is -1, so
        // no MaxEntriesReturned is written.
        int maxResults = StringUtil.parseInt(connection.getValue("limit"), -1);
        int nextPage = StringUtil.parseInt(connection.getValue("nextpage"), 0);
        
        /* retrieve the column list */
        fields = ExchangeUtil.buildFieldUris(connection);

        // Only a non-empty field list gets the AdditionalProperties wrapper, so {3} stays empty
        // otherwise.
        if (!StringUtil.isNullOrEmpty(fields)) fields = StringUtil.format(additionalPropertiesTemplate, new String[] {fields});

        // Built first, then cleared again below if the filter turns out to describe a calendar
        // range.
        if (!StringUtil.isNullOrEmpty(filter)) restriction = StringUtil.format(restrictionTemplate, new String[] {filter});

        /* if a filter and calendar parameters are supplied build a CalendarView vs. IndexedPageView */
        if (!StringUtil.isNullOrEmpty(filter) && isCalendarFilter(filter)) {
            // Calendar case: the dates are read from the lowercased filter into the CalendarView,
            // so the Restriction and sort order are dropped. limit still caps the entries, but
            // pagesize and nextpage are not used.
            view = buildCalendarView(maxResults, StringUtil.normalize(filter).toLowerCase());
            restriction = "";
            sortOrder = "";
        }
        else view = buildIndexedPageView(nextPage, maxResults > 0 && (pageSize <= 0 || maxResults < pageSize) ? maxResults : pageSize);

        /* build the soap envelope */
        soapRequest.setRequestBody(StringUtil.format(requestTemplate, new String[] {platform, traversal, baseShape, fields, view, restriction, sortOrder, folderIdList, impersonationTag}));

        /* now locally provide a try/catch to process the request */
        try {

            /* send the request */
            soapRequest.post(soapRequest.getUrl());

            /* sanitize the response while ensuring no errors were reported */
            message = StringUtil.toText(soapRequest.getResponse());
            // Any reply without the text NoError is parsed for its first ResponseCode and
            // MessageText and raised as an ExchangeException. Because this sits inside the try,
            // the exception is caught below, logged, and rethrown wrapped.
            if (message.indexOf("NoError") < 0) {
                fieldsUriTable.put(responseMessagePath + "/ResponseCode", "ResponseCode");
                fieldsUriTable.put(responseMessagePath + "/MessageText", "MessageText");

                responseReader.setPrefix("");
                responseReader.mapColumns(fieldsUriTable, responseMessagePath, false);
                responseReader.parse(message);

                ArrayList errorList = responseReader.getRows();

                throw new ExchangeException("ExchangeError [" + ((ResponseMessage) errorList.get(0)).get("ResponseCode") + "]", 
                    ((ResponseMessage)(errorList.get(0))).get("MessageText"));
            }

            /* log the request & response messages */
            ExchangeUtil.logRequestResponse(connection, soapRequest);

            if (message.indexOf("<t:Message>") > 0) {
              i = message.indexOf(includesLastItemAttribute);
              if (i > 0) {
                  root = message.substring(i + includesLastItemAttribute.length() + 2);
                  StringUtil.parseBoolean(root.substring(0, root.indexOf("\"")), false);
              }
            }
            
            // The "@" entries map RootFolder attributes to columns, so this parse yields the
            // paging row (total count, last-item flag, offset), which is written before any item
            // rows.
            fieldsUriTable.put(rootFolderPath + "@TotalItemsInView", "TotalItemsInView");
            fieldsUriTable.put(rootFolderPath + "@IncludesLastItemInRange", "IncludesLastItemInRange");
            fieldsUriTable.put(rootFolderPath + "@IndexedPagingOffset", "IndexedPagingOffset");
  
            responseReader.mapColumns(fieldsUriTable, rootFolderPath, false);
            responseReader.parse(message);
    
            // Writes the paging row out before the reader is replaced.
            responseReader.writeRows();

            /* reinitialize the reader for item processing */
            nodes = connection.getCount("fieldname");
            // A fresh table and reader keep the paging mappings out of the item parse.
            fieldsUriTable = new Hashtable();
            Hashtable aggregateTable = new Hashtable();
            responseReader = new ResponseReader(connection);
    
            for (fieldIndex = 0; fieldIndex < nodes; fieldIndex++) {
                root = connection.getIndexedValue("fieldname", fieldIndex);
                connection.getIndexedValue("fieldindex", fieldIndex);
                // The {key} placeholder is removed, so an xpath such as
                // /Items/Message/Subject{key} maps rootFolderPath plus /Items/Message/Subject to
                // the column ews: plus the fieldname.
                String fieldPath = connection.getIndexedValue("fieldotherxpath", fieldIndex).replace("{key}", "");
                
                // Names containing _Aggregate go to a separate table handed to setAggregatePaths;
                // only the path loses _Aggregate, while the column name keeps it.
                if (root.indexOf("_Aggregate") > -1) {
                    /* handle the special field/uri pair */
                    String aggregatePath = fieldPath.replace("_Aggregate", "");
                    aggregateTable.put(rootFolderPath + aggregatePath, "ews:" + root);
                }
                else fieldsUriTable.put(rootFolderPath + fieldPath, "ews:" + root);
            }

            /* map the aggregate fields */
            responseReader.setAggregatePaths(aggregateTable);
    
            /* map result columns to the requested names */
            responseReader.mapColumns(fieldsUriTable, rootFolderPath + ExchangeUtil.itemPathFor(folderName), false);
            // The same reply text is parsed again, now for item rows under the path
            // ExchangeUtil.itemPathFor gives for the folder name.
            responseReader.parse(message);
    
            /* read and add in the requested results */
            responseReader.writeRows();
        }
        catch (Exception generalException) {
            // The original exception is kept unless the reply text holds a SOAP fault, whose
            // faultcode and faultstring then become a new ExchangeException.
            Exception exception = generalException;
            // The reply can be empty when the post itself failed, hence the empty check before
            // looking for a fault.
            String result = StringUtil.toText(soapRequest.getResponse());

            if (!StringUtil.isNullOrEmpty(result) && result.indexOf("<s:Fault>") > -1) {
                fieldsUriTable.put(ExchangeUtil.faultXPath + "/faultcode", "ResponseCode");
                fieldsUriTable.put(ExchangeUtil.faultXPath + "/faultstring", "MessageText");

                responseReader.setPrefix("");
                responseReader.mapColumns(fieldsUriTable, ExchangeUtil.faultXPath, false);
                responseReader.parse(result);

                ArrayList errorList = responseReader.getRows();
                exception = new ExchangeException("ExchangeError [" + ((ResponseMessage) errorList.get(0)).get("ResponseCode") + "]",
                    ((ResponseMessage)(errorList.get(0))).get("MessageText"));
            }
            // Every failure, including the NoError check above, is logged with the request and
            // leaves as a WrappedException.
            ExchangeUtil.logRequestError(connection, soapRequest, exception);
            throw new WrappedException(exception);
        }
        return;
    }

    /* ------------------------------------------------------------------------------------------------------------ */

    private String buildCalendarView(int maxReturn, String filter) {

        /* identify local variables */
        String strReturn, maxOption, startDateOption, endDateOption, filterValue;
        int start, end;

        /* initialize parameters */
        strReturn = "";
        maxOption = "";
        startDateOption = "";
        endDateOption = "";

        // Markers around a date constant: the date is the text after value=" up to the closing
        // fielduriorconstant tag.
        String startValueVar = "value=\"";
        String startValueEnd = "\" /></t:fielduriorconstant>";
        String calendarViewTemplate = "      <m:CalendarView {0}StartDate=\"{1}\" EndDate=\"{2}\" />\r\n";

        // A non-positive limit leaves out MaxEntriesReturned entirely.
        if (maxReturn > 0) maxOption = "MaxEntriesReturned=\"" + maxReturn + "\" ";

        // Each index points just past the quoted field name. When called from execute,
        // isCalendarFilter has already required both names to be present, so neither indexOf
        // returns -1 here.
        start = filter.indexOf(startDateAttribute) + startDateAttribute.length();
        end = filter.indexOf(endDateAttribute) + endDateAttribute.length();

        /* retrieve the start date value */
        filterValue = filter.substring(start);
        // Takes the first value=" after calendar:start up to the next closing tag; for value="x"
        // /></t:fielduriorconstant> this yields x.
        startDateOption = filterValue.substring(filterValue.indexOf(startValueVar) + startValueVar.length(), filterValue.indexOf(startValueEnd));

        /* retrieve the end date value */
        filterValue = filter.substring(end);
        // Same extraction after calendar:end, giving the EndDate.
        endDateOption = filterValue.substring(filterValue.indexOf(startValueVar) + startValueVar.length(), filterValue.indexOf(startValueEnd));

        // Dates are uppercased because the filter was lowercased before this call. With limit 10
        // the result is <m:CalendarView MaxEntriesReturned="10" StartDate="A" EndDate="B" /> for
        // dates A and B.
        strReturn = StringUtil.format(calendarViewTemplate, new String[] {maxOption, startDateOption.toUpperCase(), endDateOption.toUpperCase()});

        return (strReturn);
    }

    /* ------------------------------------------------------------------------------------------------------------ */

    private String buildIndexedPageView(int itemOffset, int maxReturn) throws ExchangeException {

        /* initialize parameters */
        String strReturn = "";
        String option = "";

        // Offset 20 with max 50 gives <m:IndexedPageItemView MaxEntriesReturned="50" Offset="20"
        // BasePoint="Beginning"/>; a max of -1 drops the first attribute.
        if (maxReturn > 0) option = "MaxEntriesReturned=\"" + maxReturn + "\" ";

        /* build the paged view element */
        strReturn = StringUtil.format("      <m:IndexedPageItemView " + "{0}Offset=\"" + itemOffset + "\" BasePoint=\"Beginning\"/>\r\n" , new String[] {option});

        return (strReturn);
    }

    /* ------------------------------------------------------------------------------------------------------------ */

    private boolean isCalendarFilter(String filter) {

        /* initiate local variables */
        boolean result = true;

        // Normalized and lowercased so it can match the lowercase fragments.
        filter = StringUtil.normalize(filter).toLowerCase();

        // XOR: exactly one of the strict or inclusive start comparisons must appear, and both or
        // neither fails. The strict fragment is not a substring of the inclusive one, because its
        // tag closes right after isgreaterthan.
        result &= (filter.indexOf(greaterThanStartFilter) > -1) ^ (filter.indexOf(greaterThanOrEqualStartFilter) > -1);
        // Same rule for the end date: exactly one of islessthan or islessthanorequalto on
        // calendar:end.
        result &= (filter.indexOf(lessThanEndFilter) > -1 ^ (filter.indexOf(lessThanOrEqualEndFilter) > -1));
        // An inclusive start, a strict end and isrecurring equal to true give true. Dropping the
        // recurring test gives false, and execute falls back to the indexed view with a
        // Restriction.
        result &= (filter.indexOf(recurringFilter) > -1);

        return (result);
    }

    /* ------------------------------------------------------------------------------------------------------------ */

    public String describe() {
        return buildDescription();
    }

    /* ------------------------------------------------------------------------------------------------------------ */

    protected String buildDescription() {
        StringBuilder strReturn = new StringBuilder();
        // Shared connection inputs from ExchangeUtil come first, ahead of this operation's own
        // inputs.
        String parameters = ExchangeUtil.allConnectionFields;

        strReturn.append("<rsb:info desc='Finds the specified Items on an Exchange Instance.'>");
        strReturn.append(DescriptionFormatter.buildHeader(ExchangeUtil.providerName));
        strReturn.append(parameters);
        strReturn.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
        strReturn.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");

        strReturn.append("<input name=traversal  \t\t        desc='Defines whether the search finds items in folders or the folders' dumpsters. This attribute is required.' default='Shallow'/>");

        strReturn.append("<input name=select                desc='The columns to be selected.'/>");
        strReturn.append("<input name=foldername            desc='The folder to search for items.'/>");
        strReturn.append("<input name=platform              desc='The Exchange platform to use for the request.'/>");
        strReturn.append("<input name=limit                 desc='The maximum number of results for the service to return per request. Default -1 means get all.' default='-1' />");

        strReturn.append("<input name=filter                desc='The filter to send with the request. Used to limit the results to specific conditions.'/>");
        // A trailing # marks an indexed input; execute reads fieldname and fieldotherxpath through
        // getCount and getIndexedValue.
        strReturn.append("<input name=fieldname#            desc='The names of the columns to be returned.'/>");
        strReturn.append("<input name=fieldotherxpath#      desc='The XPath of the column for the request/response.'/>");
        strReturn.append("<input name=fieldotherindex#      desc='The index used to distinguished IndexedFields.'/>");
        strReturn.append("<input name=fielduri#             desc='The Exchange-specific URI for the column.'/>");

        strReturn.append("<output name=itemid               desc='The ID of the item.' />");
        strReturn.append("<output name=itemchangekey        desc='The ChangeKey of the item.' />");
        strReturn.append("<output name=nextpage             desc='The next page token of current result page.' />");
        strReturn.append("<output name=*                    desc='Entities may be returned with many values.'/>");

        strReturn.append("</rsb:info>");

        return strReturn.toString();
    }

    /* ------------------------------------------------------------------------------------------------------------ */

} // end class
