package EvriRen;

/**
 * HMAC over a named JDK hash; the hash itself when the key is null.
 */
public class HmacAlgorithm extends HashDigest
{
    public HmacAlgorithm(String hashName, byte[] key) throws CryptoException
    {
        super(hashName, key);
    }
}
