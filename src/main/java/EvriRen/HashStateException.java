package EvriRen;

/**
 * Failure to reset a hash's state.
 */
public class HashStateException extends HashException
{
    public HashStateException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
