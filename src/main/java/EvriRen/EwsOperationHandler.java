/*
 * Runs one named Exchange Web Services operation for a request. run stores the request context and
 * reads the "_connection" and "_query" objects from the language service. It then has
 * configureFields validate inputs and fill the inherited params for that operation, and hands a
 * command from createOperation to context.execute with this object as the result callback.
 * onResult copies each non-empty "ews:" value of a result into the context outputs and pushes
 * them. The context, connection and query fields are set only in run, so configureFields and
 * onResult depend on run having been called first.
 */
package EvriRen;

public class EwsOperationHandler
        extends ExchangeCommandBase
        implements ExchangeOperation, ResultCallback {

    /**
     * The "_connection" object from the language service; only its "connectionobject" value is
     * read, to look up column metadata.
     */
    private ResponseMessage connection;

    private RequestParams context;

    /**
     * The "_query" object; it supplies the table name and the EXCHANGE_* settings read by
     * configureFields.
     */
    private ResponseMessage query;

    /**
     * Accepts six operation names and throws for any other. The name must not be null, because
     * equals is called on it.
     */
    public static ExchangeOperation createOperation(String operation) throws ExchangeException {
        ExchangeOperation retValue = null;
        if (operation.equals("ewsSendItem")) {
            retValue = new UpdateItemCommand();
        } else if (operation.equals("ewsCreateFolder")) {
            retValue = new FolderCreateCommand();
        } else if (operation.equals("ewsUpdateFolder")) {
            retValue = new ExchangeUpdateFolder();
        } else if (operation.equals("ewsDeleteFolder")) {
            retValue = new DeleteFolderOperation();
        } else if (operation.equals("ewsGetUserOofSettings")) {
            retValue = new OofSettingsOperation();
        } else if (operation.equals("ewsGetAttachment")) {
            retValue = new GetAttachmentOperation();
        } else {
            throw new ExchangeException("operation", "The operation [" + operation + "] has not been mapped.");
        }
        return retValue;
    }

    public void run(RequestParams context) throws ExchangeException {
        this.context = context;
        initialize(this.context);
        LanguageService service = (LanguageService)context.getService("language.service");
        this.connection = service.getObject("_connection");
        this.query = service.getObject("_query");
        String operation = this.context.getValue("operationname");
        // Runs before createOperation, so an unmapped name is rejected here first, and a missing
        // required input fails before any command is built.
        this.configureFields(operation);
        // Sets the server url for every operation, including branches of configureFields that do
        // not set it themselves.
        this.params.set("url", this.context.getValue("server"));
        this.outputs.clear();
        // Results come back through onResult, because this object is passed as the callback.
        context.execute(createOperation(operation), this.params, this);
    }

    private void configureFields(String operation) throws ExchangeException {
        // Send only checks that ItemId and then ItemChangeKey are present and adds no params. When
        // both are missing, ItemId is the one reported.
        if (operation.equals("ewsSendItem")) {
            if (StringUtil.isNullOrEmpty(this.context.getValue("ItemId"))) {
                throw new ExchangeException("ExchangeError", "ItemdId is required to send an item.");
            } else if (StringUtil.isNullOrEmpty(this.context.getValue("ItemChangeKey"))) {
                throw new ExchangeException("ExchangeError", "ItemdChangeKey is required to send an item.");
            }
        } else if (operation.equals("ewsCreateFolder")) {
            String table = this.query.get("table");
            // A scratch row carrying the table name and connection object is the input getColumns
            // needs to return the table's column metadata.
            ResponseMessage all = this.context.newRow();
            all.set("query:table", table);
            all.set("connectionobject", this.connection.get("connectionobject"));
            ResponseMessage[] columns = this.context.getColumns(new ExchangeFault(), all);
            this.params.set("url", this.context.getValue("server"));
            this.params.set("foldername", this.query.get("table"));
            // Expected as "names|values" with comma-separated lists in matching order. For
            // example, "DisplayName,Class|Inbox2,IPF.Note" pairs DisplayName with Inbox2 and Class
            // with IPF.Note.
            String params = this.query.get("EXCHANGE_Add");
            if (StringUtil.isNullOrEmpty(params)) {
                throw new ExchangeException("ExchangeError", "You must specify column(s) to update");
            }
            String[] nameValuePair = StringUtil.split(params, false, "|");
            String[] names = StringUtil.split(nameValuePair[0], false, ",");
            String[] values = StringUtil.split(nameValuePair[1], false, ",");
            // Only metadata columns whose name appears in the list are used; a negative index
            // means the column was not named, and it is skipped.
            for (ResponseMessage column : columns) {
                int colIndex = indexOf(names, column.get("columnname").toString());
                if (colIndex <= -1) continue;
                String xpath = column.get("other:XPath");
                // Without an XPath in the metadata, one is built from the folder's XPath plus the
                // column name.
                if (StringUtil.isNullOrEmpty(xpath)) {
                    xpath = this.getFolderXPath(table) + "/" + names[colIndex];
                }
                // The "#"-suffixed keys are set once per matched column, in the order of the
                // metadata columns rather than the order of the list.
                this.params.set("fieldotherxpath#", xpath);
                this.params.set("fieldotherindex#", StringUtil.valueOrDefault(column.get("other:FieldIndex"), ""));
                this.params.set("fieldname#", names[colIndex]);
                this.params.set("fieldvalue#", values[colIndex]);
            }
        } else if (operation.equals("ewsUpdateFolder")) {
            String table = this.query.get("table");
            ResponseMessage all = this.context.newRow();
            all.set("query:table", table);
            all.set("connectionobject", this.connection.get("connectionobject"));
            ResponseMessage[] columns = this.context.getColumns(new ExchangeFault(), all);
            this.params.set("url", this.context.getValue("server"));
            // Unlike create, the folder name here is lower-cased, and the table name must not be
            // null.
            this.params.set("foldername", table.toLowerCase());
            String folderId = this.context.getValue("FolderId");
            this.params.set("folderid", folderId);
            String changeKey = this.query.get("EXCHANGE_FolderChangeKey");
            // A change key given in the query is used as is; otherwise it is looked up from the
            // table and FolderId.
            if (StringUtil.isNullOrEmpty(changeKey)) changeKey = this.getFolderChangeKey(table, folderId);
            this.params.set("folderchangekey", changeKey);
            String params = this.query.get("EXCHANGE_Update");
            if (StringUtil.isNullOrEmpty(params)) {
                throw new ExchangeException("ExchangeError", "You must specify column(s) to update");
            }
            String[] nameValuePair = StringUtil.split(params, false, "|");
            String[] names = StringUtil.split(nameValuePair[0], false, ",");
            String[] values = StringUtil.split(nameValuePair[1], false, ",");
            for (ResponseMessage column : columns) {
                int colIndex = indexOf(names, column.get("columnname").toString());
                if (colIndex <= -1) continue;
                String xpath = column.get("other:XPath");
                if (StringUtil.isNullOrEmpty(xpath)) {
                    xpath = this.getFolderXPath(table) + "/" + names[colIndex];
                }
                this.params.set("fieldotherxpath#", xpath);
                this.params.set("fieldotherindex#", StringUtil.valueOrDefault(column.get("other:FieldIndex"), ""));
                // Update also passes each column's FieldURI, which create does not.
                this.params.set("fieldotheruri#", column.get("other:FieldURI"));
                this.params.set("fieldname#", names[colIndex]);
                this.params.set("fieldvalue#", values[colIndex]);
            }
        } else if (operation.equals("ewsDeleteFolder")) {
            String table = this.query.get("table");
            this.params.set("url", this.context.getValue("server"));
            this.params.set("foldername", table.toLowerCase());
            this.params.set("parentfoldername", this.query.get("EXCHANGE_ParentFolderName"));
            this.params.set("folderid", this.context.getValue("FolderId"));
            String changeKey = this.query.get("EXCHANGE_FolderChangeKey");
            // The same fallback as update: the change key is looked up only when the query gives
            // none.
            if (StringUtil.isNullOrEmpty(changeKey)) changeKey = this.getFolderChangeKey(table, this.context.getValue("FolderId"));
            this.params.set("folderchangekey", changeKey);
        } else if (operation.equals("ewsGetUserOofSettings")) {
            String emailAddress = this.context.getValue("User");
            // The "User" input is passed on as OofUser.
            this.params.set("OofUser", emailAddress);
            this.params.set("ImpersonationUser", this.context.getValue("ImpersonationUser"));
        } else if (operation.equals("ewsGetAttachment")) {
            // The three attachment inputs are passed through unchanged.
            this.params.set("AttachmentIds", this.context.getValue("AttachmentIds"));
            this.params.set("IncludeMimeContent", this.context.getValue("IncludeMimeContent"));
            this.params.set("BodyType", this.context.getValue("BodyType"));
        } else {
            throw new ExchangeException("operation", "The operation [" + operation + "] has not been mapped.");
        }
    }

    public String getInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info                     desc='Executes on of many operations against an Exchange Server.'>");
        sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        sb.append("<output name='*'              desc='Outputs may vary for various operations.' />");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    /**
     * Each "ews:" key has its four-character prefix removed, so "ews:FolderId" becomes output
     * "FolderId". Null or empty values are skipped, and the collected outputs are pushed once per
     * callback.
     */
    public void onResult(ResponseMessage all) throws ExchangeException {
        String[] keys = all.getKeys("ews:*");
        for (String key : keys) {
            if (StringUtil.isNullOrEmpty(all.get(key))) continue;
            this.context.setOutput(key.substring(4), all.get(key));
        }
        this.context.pushOutput();
    }
}
