package EvriRen;

/**
 * Source of bits.
 */
interface BitReader {
    /**
     * True when no whole byte is left.
     */
    boolean isExhausted();

    /**
     * The next n bits, or -1 when fewer are left.
     */
    int readBits(int n);
}
