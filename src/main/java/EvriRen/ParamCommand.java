/*
 * Holds one parameterized command on a QueryConnection under a numeric handle. prepare must run
 * first: it stores the SqlCommand, sizes the parameter arrays from the query's parameter list and
 * returns placeholder descriptors. Until then paramCount is 0, so appendParamData ignores every
 * call and hasParamData returns false. appendParamData then accumulates streamed bytes per
 * parameter, and invoke checks the supplied arrays, merges the streamed text into the values and
 * executes the query.
 */
package EvriRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

abstract class ParamCommand
{
    private static int idCounter = 0;

    private SqlCommand command;
    private int handle;
    private int paramCount;
    private QueryConnection connection;
    private Object[] paramValues;
    private int[] paramTypes;
    private Object[] paramData;

    public ParamCommand(QueryConnection connection) throws QueryException
    {
        this.connection = connection;

        this.handle = nextHandle();

        paramCount = 0;
        paramValues = null;
        paramTypes = null;
        paramData = null;
    }
    
    public void sendRequest(RequestType requestType, RequestData requestData)
            throws QueryException
    {
        connection.send(requestType, requestData);
    }

    public int getParamCount()
    {
        return paramCount;
    }

    public int getHandle()
    {
        return handle;
    }

    public Object getParamValue(int index)
    {
        return paramValues[index];
    }

    public int[] getParamTypes()
    {
        return paramTypes;
    }

    /**
     * Discards streamed chunks by swapping in a fresh array, but only after prepare has created
     * one.
     */
    public void clearParamData()
    {
        if (this.paramData != null)
            paramData = new Object[paramCount];
    }

    public Object prepare(SqlCommand command, int paramCount)
    {
        this.command = command;

        // The count comes from the query's parameter list; the paramCount argument is only copied
        // into each descriptor.
        this.paramCount = this.command.query.getParameters().size();

        this.paramData = new Object[this.paramCount];

        // Create dummy parameters.

        ColumnDescriptor[] params = new ColumnDescriptor[this.paramCount];

        for (int i = 0; i < this.paramCount; i++)
        {

            params[i] = new ColumnDescriptor("", "", "", "?",
                                        "", paramCount, 0, 253, 128, 0);

        }

        // Create append results.
        boolean isSelectQuery = "SELECT".equals(command.getCommandType());
        // Result descriptors are built only when getCommandType() is exactly "SELECT"; any other
        // command gets an empty array.
        int sz = isSelectQuery ? this.command.query.columns.size() : 0;
        ColumnDescriptor[] results = new ColumnDescriptor[sz];

        for (int i = 0; i < sz; i++)
        {
            ResultColumn column =
                this.command.query.columns.get(i);

            results[i] = new ColumnDescriptor("", column.name,
                                         column.name,
                                         column.typeName, column.tableName, paramCount, 0, 253, 0, 0);
        }

        return new PrepareResponse(this.handle, results, params);
    }

    public Object invoke( int[] providedTypes, Object[] providedValues,
        int conversionType, int timeout)
        throws QueryException
    {
        // A null types or values array skips its length check, and null values become an array of
        // nulls.
        if (null != providedTypes && providedTypes.length != paramCount)
        {
            throw new QueryException( 3,
                Localizer
                .translate("The type of the parameters specified is not valid."));
        }

        if (null != providedValues && providedValues.length != paramCount)
        {
            throw new QueryException( 3,
                Localizer.translate(
                "The number of parameters specified is not valid."));
        }

        int paramType;
        Object paramValue;
        byte[] data;

        paramTypes = providedTypes;
        paramValues = providedValues != null ? providedValues : new Object[paramCount];

        // Append any streamed data to the text parameters.
        for (int i = 0; i < paramCount; i++)
        {
            data = (byte[])paramData[i];

            // Streamed bytes are merged only into parameters whose type is one of the three codes
            // checked: the existing value, read as a String, is followed by the decoded bytes, so
            // "ab" plus bytes decoding to "cd" gives "abcd". Data on any other type is not used.
            if (data != null)
            {
                paramType = paramTypes[i];
                if (paramType == 15 ||
                    paramType == 253 || paramType == 254)
                {
                    paramValue = paramValues[i];
                    StringBuilder sb = new StringBuilder();

                    if (paramValue != null)
                    {
                        sb.append((String)paramValue);
                    }

                    sb.append(TextDecoder.decode(data, conversionType));

                    paramValues[i] = sb.toString();
                }
            }
        }

        ArrayList parameters = new ArrayList();

        for (int i = 0; i < paramCount; i++)
        {
            // Parameters are named by one-based position: i + 1 is computed before the string is
            // appended, so index 0 is named "1".
            parameters.add(new NamedParameter(i + 1 + "", paramValues[i]));
        }

        try
        {
            Object result = connection.execute(command.query,
                    command.getText(), parameters, timeout);
            if (result instanceof ResultSetResponse)
            {
                ((ResultSetResponse) result).setAutoClose(true);
            }


            return result;
        } catch (QueryException e)
        {
            // Query failures are rethrown as a new QueryException with code 2 and a formatted
            // message; other exceptions pass through.
            throw new QueryException(2,
                     ErrorFormatter.format(e));
        }

    }

    public void appendParamData(int paramIndex, byte[] chunk)
            throws QueryException
    {
        // Out-of-range indexes and null chunks are ignored without error. Otherwise the old bytes
        // and the chunk are copied into a new array, so 3 bytes followed by 2 bytes leave 5.
        if (paramIndex > -1 && paramIndex < paramCount && chunk != null)
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            try
            {
                byte[] data = (byte[])paramData[paramIndex];

                try
                {
                    // Load current data and append new data.

                    if (data != null)
                    {
                        buffer.write(data);
                    }

                    buffer.write(chunk);

                }
                catch (IOException e)
                {
                    throw new QueryException(-1,
                            ErrorFormatter.format(e));
                }

                paramData[paramIndex] = buffer.toByteArray();
            }
            finally
            {
                try
                {
                    // Closing a ByteArrayOutputStream has no effect, so its IOException is
                    // ignored.
                    buffer.close();
                }
                catch (IOException e)
                {
                }
            }
        }

    }

    public boolean hasParamData(int paramIndex)
    {
        if (paramIndex > -1 && paramIndex < paramCount)
        {
            return (paramData[paramIndex] != null);
        }

        return false;
    }

    /**
     * Synchronized on the class so that concurrent constructors get distinct values. Counts up
     * from 1 to 999999, then returns 0 and starts over at 1.
     */
    private static synchronized int nextHandle()
    {
        if (idCounter >= 999999)
        {
            idCounter = 0;
        }
        else
        {
            idCounter++;
        }

        return idCounter;
    }

}
