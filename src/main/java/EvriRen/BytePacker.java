package EvriRen;

/**
 * Packs the low bits of a long into (bits + 7) / 8 bytes, most significant byte first.
 */
class BytePacker {
    static void packLong(long value, byte[] buffer, int bits, int offset) {
        for (int i = (bits + 7) / 8 - 1; i >= 0; i--) {
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    static long unpackLong(byte[] buffer, int bits, int offset) {
        long value = 0;
        for (int i = 0; i < (bits + 7) / 8; i++) {
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        }
        return bits >= 64 ? value : value & ((1L << bits) - 1);
    }
}
