package EvriRen;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

class ProcedureParameterMetadata
    implements ParameterMetaData
{

    private int parameterCount;
    private int[] parameterTypes;
    private static final String OUTPUT_TYPE = "output";
    List<ResultRow> rows = null;

    public ProcedureParameterMetadata( List<ResultRow> arows )
    {
        rows = null;
        rows = arows;
        parameterCount = rows.size() - 1;
        parameterTypes = new int[ parameterCount ];
    }

    void setParameterCount( int i )
        throws SQLException
    {
        if( i < 0 || i >= rows.size() )
        {
            throw new SqlException( ErrorFactory.format( "Procedure may have at most ({0}) parameters.",
                            Integer.valueOf( rows.size() )
                    ) );
        } else
        {
            parameterCount = i;
            parameterTypes = new int[ i ];
            return;
        }
    }

    int getOverriddenType( int i )
        throws SQLException
    {
        checkParameterIndex( i );
        return parameterTypes[ i - 1 ] == 0 ? 12 : parameterTypes[ i - 1 ];
    }

    void setParameterType( int i, int j )
        throws SQLException
    {
        checkParameterIndex( i );
        parameterTypes[ i - 1 ] = j;
    }

    void checkParameterIndex( int i )
        throws SQLException
    {
        int j = getParameterCount();
        if( i < 1 || i > j )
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
            ResultRow rsr = rows.get( i );
            return rsr.b( "info:name" );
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
        int j = getParameterType( i );
        return SqlTypeMapper.a( j );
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
            ResultRow rsr = rows.get( i );
            String s = rsr.b( "info:type" );
            return s == null || !s.equals( "output" ) ? 1 : 4;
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
            ResultRow rsr = rows.get( i );
            String s = rsr.b( "info:datatype" );
            if( s == null || s.length() <= 0 )
            {
                s = "string";
            }
            return SqlTypeMapper.h( s );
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
        int j = getParameterType( i );
        return SqlTypeMapper.b( j );
    }

    public int getPrecision( int i )
        throws SQLException
    {
        checkParameterIndex( i );
        ResultRow rsr = rows.get( i );
        String s = null;

        try
        {
            s = rsr.b( "info:columnsize" );
            if( s == null )
            {
                s = "2000";
            }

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
        ResultRow rsr = rows.get( i );
        String s = null;

        try
        {
            s = rsr.b( "info:scale" );
            if( s == null )
            {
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
        return 1;
    }

    public boolean isSigned( int i )
        throws SQLException
    {
        return true;
    }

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
