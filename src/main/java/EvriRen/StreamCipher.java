package EvriRen;

/**
 * Base of the keystream ciphers.
 */
public abstract class StreamCipher
{
    /** Fills the buffer with the next keystream bytes. */
    public abstract void process(byte[] buffer);
}
