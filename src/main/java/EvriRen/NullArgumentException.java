package EvriRen;

/**
 * The other name under which a null argument is reported.
 */
public class NullArgumentException extends ArgumentNullException
{
    public NullArgumentException(String paramName)
    {
        super(paramName);
    }
}
