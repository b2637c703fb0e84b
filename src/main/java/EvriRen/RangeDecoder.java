package EvriRen;

import java.util.Arrays;

/**
 * Range decoder of PPMd variant I (carry-less, 32-bit) over a BitInput. Raw bits come first
 * (readBits, least significant first); the first range operation then reads the 4-byte code. A
 * read past the input throws NtlmException 130 (more input is needed). mark and reset take a symbol
 * back when its input runs out: the bytes it read are kept and read again after reset.
 */
class RangeDecoder extends BitInput {
    private static final long MASK = 0xFFFFFFFFL;
    private static final long TOP = 1 << 24;
    private static final long BOTTOM = 1 << 15;

    private long low;
    private long range;
    private long code;
    private boolean started;
    private long markLow;
    private long markRange;
    private long markCode;
    private boolean markStarted;
    private byte[] kept = new byte[32];
    private int keptPos;
    private int keptEnd;

    @Override
    public int readBits(int n) {
        int value = getBits(n);
        if (value < 0) {
            throw new NtlmException(130, "More input is needed.");
        }
        return value;
    }

    /**
     * Remembers the state before a symbol; the bytes read from here on are kept for reset.
     */
    void mark() {
        markLow = low;
        markRange = range;
        markCode = code;
        markStarted = started;
        System.arraycopy(kept, keptPos, kept, 0, keptEnd - keptPos);
        keptEnd -= keptPos;
        keptPos = 0;
    }

    /**
     * Goes back to the mark; the bytes read since are read again.
     */
    void reset() {
        low = markLow;
        range = markRange;
        code = markCode;
        started = markStarted;
        keptPos = 0;
    }

    private int nextByte() {
        if (keptPos == keptEnd) {
            int b = readBits(8);
            if (keptEnd == kept.length) {
                kept = Arrays.copyOf(kept, 2 * keptEnd);
            }
            kept[keptEnd++] = (byte) b;
        }
        return kept[keptPos++] & 0xff;
    }

    private void start() {
        if (!started) {
            range = MASK;
            for (int i = 0; i < 4; i++) {
                code = (code << 8) | nextByte();
            }
            started = true;
        }
    }

    long getThreshold(long total) {
        start();
        range /= total;
        return code / range;
    }

    /**
     * Threshold of a binary decision on a 14-bit scale.
     */
    long getBinaryThreshold() {
        start();
        range >>>= 14;
        return code / range;
    }

    void decode(long start, long size) {
        start *= range;
        low = (low + start) & MASK;
        code = (code - start) & MASK;
        range = (range * size) & MASK;
        for (;;) {
            if ((low ^ ((low + range) & MASK)) >= TOP) {
                if (range >= BOTTOM) {
                    return;
                }
                range = -low & (BOTTOM - 1);
            }
            code = ((code << 8) | nextByte()) & MASK;
            range = (range << 8) & MASK;
            low = (low << 8) & MASK;
        }
    }
}
