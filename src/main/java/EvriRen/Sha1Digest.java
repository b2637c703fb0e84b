package EvriRen;

/**
 * No-argument form passes null as the initial data to the SHA1 digest.
 */
public class Sha1Digest extends DigestBase {
    // -- Constructor
    public Sha1Digest() throws CryptoException {
        this(null);
    }

    // -- Constructor
    public Sha1Digest(byte[] o) throws CryptoException {
        super("SHA1", o);
    }
}
