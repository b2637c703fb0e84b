/*
 * Collects metadata from row messages, one row per handleMessage call: rows without an info:type
 * attribute, and data rows, become ColumnInfo entries in columns; a summary row sets title and
 * description; and input and output rows both become ParameterInfo entries in inputs. Rows of any
 * other type are ignored, and each message must be a RowMessage for the cast to succeed.
 */
package EvriRen;

import java.util.Vector;

class MetadataHandler
implements MessageHandler
{
public Vector columns = new Vector();  
public Vector inputs = new Vector();  
public String title = "";  
public String description = ""; 

public void handleMessage(ResponseMessage responseMessage) throws ExchangeException
{
	RecordRow row = ((RowMessage) responseMessage).getRow();

    // Rows without a type attribute read the plain column fields, while data rows below read the
    // info: prefixed fields and also carry alias, size, value and the read-only flag.
    if ( row.getAttribute("info:type") == null)
    {
        ColumnInfo c = new ColumnInfo();
        c.name = NameUtil.normalizeName(row.getValue("columnname", false));
        c.dataType = row.getValue("datatype", false);
        c.description = row.getValue("description", false);
        c.isKey = row.getValue("iskey", false);

        columns.add(c);
    }
    else if ( row.getAttribute("info:type").equals( "summary"))
    {
        title = row.getAttribute("info:title");
        description = row.getAttribute("info:description");
    }
    else if ( row.getAttribute("info:type").equals( "data"))
    {
        ColumnInfo c = new ColumnInfo();

        c.name = NameUtil.normalizeName(row.getValue("info:name", false));
        c.alias = row.getValue("info:alias", false);
        c.dataType = row.getValue("info:datatype", false);
        c.columnSize = row.getValue("info:columnsize", false);
        c.description = row.getValue("info:description", false);
        c.isKey = row.getValue("info:iskey", false);
        c.value = row.getValue("info:value", false);
        c.isReadOnly = row.getValue("info:isreadonly", false);

        columns.add(c);
    }
    else if ( row.getAttribute("info:type").equals( "input") || row.getAttribute("info:type").equals( "output"))
    {
        ParameterInfo input = new ParameterInfo();

        input.name =
            row.getValue("info:name", false);
        input.description =
            row.getValue("info:description", false);
        input.required =
            row.getValue("info:required", false);
        input.type =
            row.getValue("info:type", false);
        input.defaultValue = row.getValue("info:default", false);

        // Parameters without a name are dropped; a missing description or type becomes "" and a
        // missing required flag becomes "false".
        if (input.name == null)
        {
            return;
        }

        if (input.description == null)
        {
            input.description = "";
        }

        if (input.required == null)
        {
            input.required = "false";
        }

        if (input.type == null)
        {
            input.type = "";
        }

        if ( input.description == null)
        {
            input.description = "";
        }

        inputs.add(input);
    }
}
}
