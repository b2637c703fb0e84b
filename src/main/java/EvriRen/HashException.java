package EvriRen;

/**
 * Failure of a hash computation.
 */
public class HashException extends CryptoException
{
    public HashException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
