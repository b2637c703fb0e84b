package EvriRen;

/**
 * Bit reader over input given in pieces, least significant bit first (deflate order). Reads that
 * lack bits give -1 and consume nothing; unread input is kept when more is set.
 */
class BitInput implements BitReader {
    private byte[] buffer = new byte[0];
    private int pos;
    private int end;
    private long bits;
    private int bitCount;

    public void setInput(byte[] input, int offset, int length) {
        byte[] joined = new byte[end - pos + length];
        System.arraycopy(buffer, pos, joined, 0, end - pos);
        System.arraycopy(input, offset, joined, end - pos, length);
        buffer = joined;
        pos = 0;
        end = joined.length;
    }

    /**
     * True when no whole input byte is left.
     */
    public boolean needsInput() {
        return pos >= end;
    }

    public int peekBits(int n) {
        while (bitCount < n) {
            if (pos >= end) {
                return -1;
            }
            bits |= (long) (buffer[pos++] & 0xff) << bitCount;
            bitCount += 8;
        }
        return (int) (bits & ((1L << n) - 1));
    }

    public void dropBits(int n) {
        bits >>>= n;
        bitCount -= n;
    }

    public int getBits(int n) {
        int value = peekBits(n);
        if (value >= 0) {
            dropBits(n);
        }
        return value;
    }

    public void alignToByte() {
        dropBits(bitCount & 7);
    }

    public int getAvailableBytes() {
        return end - pos + bitCount / 8;
    }

    /**
     * Copies whole bytes, after alignToByte; returns the count.
     */
    public int copyBytes(byte[] output, int offset, int length) {
        int n = 0;
        while (n < length && bitCount >= 8) {
            output[offset + n++] = (byte) bits;
            dropBits(8);
        }
        int rest = Math.min(length - n, end - pos);
        System.arraycopy(buffer, pos, output, offset + n, rest);
        pos += rest;
        return n + rest;
    }

    public boolean isExhausted() {
        return getAvailableBytes() == 0;
    }

    public int readBits(int n) {
        return getBits(n);
    }
}
