/*
 * Updates one Exchange item. execute reads the connection and query objects from the language
 * service and fetches the table's columns. It fills the shared params with server, folder, item id
 * and change key, plus field entries for each column named in the update string. It then invokes
 * ExchangeUpdateItem with this object as the result handler. handleResult copies non-empty
 * response fields into the stored context's output, so execute must set that context first.
 */
package EvriRen;

public class ExchangeUpdateOperation extends ExchangeOperationBase implements ExchangeCommand, ResultHandler
{
    private ResultRow connection;
    private InputParameters context;
    
    @Override
    public void execute(final InputParameters context) throws ServiceException {
        // Kept in a field because handleResult, which is called back during invoke, writes its
        // outputs through this context.
        this.context = context;
        this.initialize(this.context);
        final LanguageService languageService = (LanguageService)this.context.getService("language.service");
        connection = languageService.getObject("_connection");
        final ResultRow query = languageService.getObject("_query");
        final String table = query.get("table");
        final ResultRow columnQuery = this.context.newRow();
        columnQuery.set("query:table", table);
        columnQuery.set("connectionobject", connection.get("connectionobject"));
        final ResultRow[] columns = this.context.getColumns(new ExchangeFault(), columnQuery);
        params.set("url", this.context.getValue("server"));
        params.set("foldername", table.toLowerCase());
        params.set("itemid", this.context.getValue("ItemId"));
        String changeKey = query.get("EXCHANGE_ItemChangeKey");
        // A missing or empty EXCHANGE_ItemChangeKey falls back to a lookup by table and item id,
        // so callers may leave it out.
        if (StringUtil.isNullOrEmpty(changeKey)) {
            changeKey = this.lookupChangeKey(table, this.context.getValue("ItemId"));
        }
        params.set("itemchangekey", changeKey);
        final String update = query.get("EXCHANGE_Update");
        if (StringUtil.isNullOrEmpty(update)) {
            throw new ServiceException("ExchangeError", "You must specify column(s) to update");
        }
        // Format: "column1,column2|value1,value2"
        final String[] names = StringUtil.split(StringUtil.split(update, false, "|")[0], false, ",");
        // For example "Subject,Body|Hi,Text" gives names [Subject, Body] and values [Hi, Text],
        // and each value is paired with its name by position.
        final String[] values = StringUtil.split(StringUtil.split(update, false, "|")[1], false, ",");
        // Only columns whose name appears in the update list add field entries; update names with
        // no matching column are skipped.
        for (final ResultRow resultRow : columns) {
            final int index = indexOf(names, resultRow.get("columnname").toString());
            if (index > -1) {
                String xpath = resultRow.get("other:XPath");
                if (StringUtil.isNullOrEmpty(xpath)) {
                    // Without an XPath in the column metadata, one is built from the table's
                    // folder XPath, for example folderXPath + "/Subject".
                    xpath = this.getFolderXPath(table) + "/" + names[index];
                }
                // The same '#'-suffixed keys are set once for every matched column.
                params.set("fieldotherxpath#", xpath);
                params.set("fieldotherindex#", StringUtil.valueOrDefault(resultRow.get("other:FieldIndex"), ""));
                params.set("fieldotheruri#", resultRow.get("other:FieldURI"));
                params.set("fieldname#", names[index]);
                params.set("fieldvalue#", values[index]);
            }
        }
        // Results from any earlier run are cleared before the update is invoked.
        this.results.clear();
        this.context.invoke(new ExchangeUpdateItem(), params, this);
    }
    
    @Override
    public String describe() {
        final StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info                     desc='Updates an entity in Exchange.'>");
        sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
        sb.append("</rsb:info>");
        return sb.toString();
    }
    
    @Override
    public void handleResult(final ResultRow result) throws ServiceException {
        // Only non-empty fields are copied, so an absent value leaves that output unset;
        // pushOutput then emits one output row per result.
        if (!StringUtil.isNullOrEmpty(result.get("ResponseCode"))) {
            this.context.setOutput("ResponseCode", result.get("ResponseCode"));
        }
        if (!StringUtil.isNullOrEmpty(result.get("MessageText"))) {
            this.context.setOutput("MessageText", result.get("MessageText"));
        }
        if (!StringUtil.isNullOrEmpty(result.get("ItemId"))) {
            this.context.setOutput("ItemId", result.get("ItemId"));
        }
        if (!StringUtil.isNullOrEmpty(result.get("ChangeKey"))) {
            this.context.setOutput("ChangeKey", result.get("ChangeKey"));
        }
        this.context.pushOutput();
    }
}
