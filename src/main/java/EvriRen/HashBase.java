package EvriRen;

/**
 * The digest base under the names of its update/doFinal subclasses.
 */
public abstract class HashBase extends MessageDigestBase
{
    /** Digest size in bits. */
    protected int digestBits;
    /** The last digest computed. */
    protected byte[] outputBuffer;

    protected abstract void update(byte[] data, int offset, int length);

    protected abstract byte[] doFinal();

    @Override
    public abstract void reset() throws HashStateException;

    @Override
    protected void hashCore(byte[] data, int offset, int length)
    {
        update(data, offset, length);
    }

    @Override
    protected byte[] hashFinal()
    {
        return doFinal();
    }
}
