package EvriRen;

/**
 * Finds a hash by name and finishes it.
 */
final class DigestFactory
{
    private DigestFactory()
    {
    }

    static Digest getDigest(String name) throws CryptoException
    {
        return new HashDigest(name, null);
    }

    /** Returns the digest of the bytes fed so far. */
    static byte[] finish(Digest digest)
    {
        return digest.digestBlock(new byte[0]);
    }
}
