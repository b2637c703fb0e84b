package EvriRen;

/**
 * Checked failure of a cryptographic operation (unknown algorithm, bad key ...).
 */
public class CryptoException extends Exception
{
    public CryptoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
