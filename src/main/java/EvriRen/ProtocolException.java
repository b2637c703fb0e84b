package EvriRen;

/**
 * Coded error raised while decoding protocol or key data.
 */
public class ProtocolException extends ApiException
{
    public ProtocolException(int code, String message)
    {
        super(code, message);
    }
}
