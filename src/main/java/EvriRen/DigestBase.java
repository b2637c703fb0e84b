package EvriRen;

/**
 * A named JDK hash (HMAC when keyed) under the name its CryptoException subclasses use.
 */
public class DigestBase extends HashDigest
{
    public DigestBase(String hashName, byte[] key) throws CryptoException
    {
        super(hashName, key);
    }
}
