package EvriRen;

/**
 * An incremental hash as the key derivation uses it.
 */
interface Digest
{
    void reset();

    /** Feeds len bytes of in and copies them to out. */
    void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff);

    void update(byte[] in, int off, int len);

    /** Feeds the whole array, returns the digest and resets. */
    byte[] digestBlock(byte[] data);
}
