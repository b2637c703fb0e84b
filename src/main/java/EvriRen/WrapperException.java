package EvriRen;

/**
 * Coded error raised by the cipher, digest and key classes.
 */
public class WrapperException extends ApiException
{
    public WrapperException(String message)
    {
        super(message);
    }

    public WrapperException(int code, String message)
    {
        super(code, message);
    }

    public WrapperException(Throwable cause, int code, String message)
    {
        super(cause, code, message);
    }
}
