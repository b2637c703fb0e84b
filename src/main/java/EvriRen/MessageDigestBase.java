package EvriRen;

/**
 * Base of the hash classes: a subclass feeds bytes in hashCore and finishes in hashFinal;
 * digest(byte[]) runs both and resets.
 */
public abstract class MessageDigestBase implements Cloneable
{
    /** Digest size in bits. */
    protected int hashSize;
    /** The last digest computed. */
    protected byte[] hashValue;

    protected abstract void hashCore(byte[] data, int offset, int length);

    protected abstract byte[] hashFinal();

    public abstract void reset() throws CryptoException;

    /**
     * Hashes the given bytes after any already fed, returns the digest and resets.
     */
    public byte[] digest(byte[] data) throws HashException
    {
        hashCore(data, 0, data.length);
        byte[] result = hashFinal();
        try
        {
            reset();
        }
        catch (CryptoException e)
        {
            throw new HashException("Could not reset the hash.", e);
        }
        return result;
    }
}
