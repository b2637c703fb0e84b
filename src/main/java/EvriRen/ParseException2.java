package EvriRen;

/**
 * Coded error raised when key or name data cannot be parsed.
 */
public class ParseException2 extends ApiException
{
    public ParseException2(int code, String message)
    {
        super(code, message);
    }
}
