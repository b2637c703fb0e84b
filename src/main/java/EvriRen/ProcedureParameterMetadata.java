/*
 * Implements JDBC ParameterMetaData over a list of ResultRow records. Parameter i reads
 * rows.get(i), so row 0 is never read by the accessors, and the count starts at size - 1. Every
 * accessor taking an index except isNullable and isSigned first calls checkParameterIndex, which
 * enforces 1-based bounds. Type overrides set through setParameterType live in parameterTypes and
 * are read back only by getOverriddenType. setParameterCount discards all overrides.
 */
package EvriRen;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

class ProcedureParameterMetadata
    implements ParameterMetaData
{

    private int parameterCount;
    private int[] parameterTypes;
    private static final String OUTPUT_TYPE = "output";
    List<ResultRow> rows = null;

    public ProcedureParameterMetadata( List<ResultRow> rows )
    {
        this.rows = rows;
        // rows must hold at least one row; an empty list gives a length of -1 and new int[-1]
        // throws.
        parameterCount = rows.size() - 1;
        parameterTypes = new int[ parameterCount ];
    }

    void setParameterCount( int count )
        throws SQLException
    {
        // Valid counts run from 0 to size - 1; with 4 rows, counts 0 to 3 are accepted. Any
        // accepted call clears the earlier overrides.
        if( count < 0 || count >= rows.size() )
        {
            throw new SqlException( ErrorFactory.format( "Procedure may have at most ({0}) parameters.",
                            Integer.valueOf( rows.size() )
                    ) );
        } else
        {
            parameterCount = count;
            parameterTypes = new int[ count ];
            return;
        }
    }

    int getOverriddenType( int i )
        throws SQLException
    {
        checkParameterIndex( i );
        // A stored 0 means no override was set, and the method then reports VARCHAR.
        return parameterTypes[ i - 1 ] == 0 ? Types.VARCHAR : parameterTypes[ i - 1 ];
    }

    void setParameterType( int i, int type )
        throws SQLException
    {
        checkParameterIndex( i );
        parameterTypes[ i - 1 ] = type;
    }

    void checkParameterIndex( int i )
        throws SQLException
    {
        // The bound is the current parameterCount, so after a smaller count is set, higher indices
        // are rejected even though their rows still exist.
        if( i < 1 || i > getParameterCount() )
        {
            throw new SqlException( ErrorFactory.format( "Index [{0}] in the parameter metadata is out of range.",
                            Integer.valueOf( i )
                    ) );
        } else
        {
            return;
        }
    }

    public String getParameterName( int i )
        throws SQLException
    {
        checkParameterIndex( i );

        try
        {
            // Every exception, not just ServiceException, is turned into an SqlException here.
            return rows.get( i ).getString( "info:name" );
        }
        catch( Exception e )
        {
            throw new SqlException( e.getMessage() );
        }
    }

    public String getParameterClassName( int i )
        throws SQLException
    {
        checkParameterIndex( i );
        return SqlTypeMapper.className( getParameterType( i ) );
    }

    public int getParameterCount()
        throws SQLException
    {
        return parameterCount;
    }

    public int getParameterMode( int i )
        throws SQLException
    {
        checkParameterIndex( i );

        try
        {
            String s = rows.get( i ).getString( "info:type" );
            // Only the exact value "output" means an OUT parameter; null or any other text means
            // IN.
            return s == null || !s.equals( OUTPUT_TYPE ) ? parameterModeIn : parameterModeOut;
        }
        catch( ServiceException e )
        {
            throw new SqlException( e.getMessage() );
        }
    }

    public int getParameterType( int i )
        throws SQLException
    {
        checkParameterIndex( i );

        try
        {
            String s = rows.get( i ).getString( "info:datatype" );
            // A missing or empty datatype falls back to "string" before the JDBC type is mapped.
            if( s == null || s.length() <= 0 )
            {
                s = "string";
            }
            return SqlTypeMapper.jdbcType( s );
        }
        catch( ServiceException e )
        {
            throw new SqlException( e.getMessage() );
        }
    }

    public String getParameterTypeName( int i )
        throws SQLException
    {
        checkParameterIndex( i );
        return SqlTypeMapper.typeName( getParameterType( i ) );
    }

    public int getPrecision( int i )
        throws SQLException
    {
        checkParameterIndex( i );
        ResultRow row = rows.get( i );
        String s = null;

        try
        {
            s = row.getString( "info:columnsize" );
            if( s == null )
            {
                s = "2000";
            }

            // A missing column size defaults to 2000. A non-numeric value throws
            // NumberFormatException, which this method does not catch.
            return Integer.valueOf( s ).intValue();
        }
        catch( ServiceException e )
        {
            throw new SqlException( e.getMessage() );
        }

    }

    public int getScale( int i )
        throws SQLException
    {
        checkParameterIndex( i );
        ResultRow row = rows.get( i );
        String s = null;

        try
        {
            s = row.getString( "info:scale" );
            if( s == null )
            {
                // A missing scale defaults to 6.
                return 6;
            }

            return Integer.valueOf( s ).intValue();
        }
        catch( ServiceException e )
        {
            throw new SqlException( e.getMessage() );
        }
    }

    public int isNullable( int i )
        throws SQLException
    {
        // Reports every parameter as nullable, without checking the index.
        return parameterNullable;
    }

    public boolean isSigned( int i )
        throws SQLException
    {
        return true;
    }

    /**
     * Succeeds only when this object itself implements iface, since it wraps nothing else.
     */
    public <T> T unwrap( Class<T> iface )
        throws SQLException
    {
        if( iface.isInstance( this ) )
        {
            return iface.cast( this );
        }
        throw new SqlException( "Not a wrapper for " + iface.getName() + "." );
    }

    public boolean isWrapperFor( Class<?> iface )
    {
        return iface.isInstance( this );
    }
}
