package EvriRen;

/**
 * No-argument form passes null as the key to the SHA1 digest.
 */
public class Sha1Digest extends DigestBase {
    // -- Constructor
    public Sha1Digest() throws CryptoException {
        this(null);
    }

    // -- Constructor
    public Sha1Digest(byte[] key) throws CryptoException {
        super("SHA1", key);
    }
}
