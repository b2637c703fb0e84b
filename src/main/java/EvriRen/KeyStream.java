package EvriRen;

/**
 * Key stream of a byte-wise stream cipher whose keys follow the plain bytes.
 */
interface KeyStream {
    byte nextByte();

    void update(byte plain);
}
