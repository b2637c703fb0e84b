/*
 * Configures the HMAC base class with SHA256 and an optional key.
 */
package EvriRen;

public class HmacSha256 extends HmacAlgorithm
{
    public HmacSha256() throws CryptoException {
        this(null);
    }
    
    public HmacSha256(final byte[] key) throws CryptoException {
        super("SHA256", key);
    }
}
