/*
 * Lists three kinds of database object and looks them up by exact constant name.
 */
package EvriRen;

enum DbObjectType
{
    ST_STORED_PROCEDURE,
    ST_TABLE,
    ST_VIEW;

	public static final DbObjectType[] all()
    {
        return values().clone();
    }

    public static DbObjectType fromName(String s)
    {
        return Enum.valueOf(DbObjectType.class, s);
    }
}
