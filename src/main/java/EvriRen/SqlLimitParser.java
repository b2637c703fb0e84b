/*
 * Parses a table reference and an optional LIMIT clause from a SQL token stream. The constructor
 * reads a name prefixed with "@" or "@@" and splits it into an optional upper-cased schema and a
 * table name. It discards one more token, then reads LIMIT values into offset and rowLimit. A name
 * without either prefix leaves tableName null, and a LIMIT parse failure is caught; both raise the
 * same syntax error.
 */
package EvriRen;

class SqlLimitParser extends Expression
{
    private String schema;
    private String tableName;
    private int offset;
    private int rowLimit;
    
    public SqlLimitParser(final SqlTokenizer tokenizer) throws Exception {
        offset = 0;
        rowLimit = 0;
        final String name = SqlReader.nextToken(tokenizer);
        // A prefix alone is rejected by the length check; "@@dbo.Orders" gives schema DBO and
        // table Orders.
        if (name.startsWith("@@") && name.length() > 2) {
            final String[] parts = name.substring(2).split("\\.");
            if (parts.length == 2) {
                schema = parts[0].toUpperCase();
                tableName = parts[1];
            }
            else {
                tableName = parts[0];
            }
        }
        else if (name.startsWith("@") && name.length() > 1) {
            final String qualifiedName = name.substring(1);
            final String[] parts = qualifiedName.split("\\.");
            if (parts.length == 2) {
                schema = parts[0].toUpperCase();
                tableName = parts[1];
            }
            else if (parts.length > 0) {
                tableName = parts[0];
            }
            else {
                // Reached when the name is only dots: "@." splits into no parts, so "." itself
                // becomes the table name.
                tableName = qualifiedName;
            }
        }
        SqlReader.nextToken(tokenizer);
        try {
            // A non-numeric LIMIT value makes parseInt throw, and that exception is caught and
            // reported as the generic syntax error below.
            parseLimit(tokenizer);
        }
        catch (Exception ex) {
            Errors.raise("sqlSyntaxException", "Syntax error.", new Object[0]);
        }
        if (tableName == null) {
            Errors.raise("sqlSyntaxException", "Syntax error.", new Object[0]);
        }
    }
    
    public String getSchema() {
        return schema;
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public int getOffset() {
        return offset;
    }
    
    public int getRowLimit() {
        return rowLimit;
    }
    
    // Handles "LIMIT n", "LIMIT offset, n" and "LIMIT n OFFSET offset".
    private void parseLimit(final SqlTokenizer tokenizer) throws Exception {
        // Without a LIMIT token, offset and rowLimit keep their initial 0.
        if (tokenizer.current().equals("LIMIT")) {
            final int first = Integer.parseInt(tokenizer.next().text);
            final Token token = tokenizer.next();
            // "LIMIT 10, 5" gives offset 10 and rowLimit 5, "LIMIT 5 OFFSET 10" gives the same,
            // and "LIMIT 5 x" gives offset 0 and rowLimit 5.
            if (token.equals(",")) {
                offset = first;
                rowLimit = Integer.parseInt(tokenizer.next().text);
            }
            else if (token.equals("OFFSET")) {
                offset = Integer.parseInt(tokenizer.next().text);
                rowLimit = first;
            }
            else {
                offset = 0;
                rowLimit = first;
            }
        }
    }
}
