package EvriRen;

/**
 * Unchecked error of the component API, carrying a numeric error code.
 */
public class ApiException extends RuntimeException
{
    private int code;

    public ApiException(String message)
    {
        this(0, message);
    }

    public ApiException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause, int code, String message)
    {
        super(message, cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
