package EvriRen;

/**
 * Byte array helpers.
 */
class ByteUtil {
    /**
     * Copies src to the start of dst, as much as fits; returns dst.
     */
    static byte[] copy(byte[] src, byte[] dst) {
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        return dst;
    }
}
