package EvriRen;

/**
 * Writes a long into a byte array and reads it back, in a given number of bits.
 */
abstract class LongCodec {
    public abstract void encode(long value, byte[] buffer, int bits, int offset);

    public abstract long decode(byte[] buffer, int bits, int offset);
}
