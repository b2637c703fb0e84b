package EvriRen;

/**
 * Range decoder of PPMd variant I (carry-less, 32-bit) over a BitInput. Raw bits come first
 * (readBits, least significant first); the first range operation then reads the 4-byte code. A
 * read past the input throws NtlmException 130 (more input is needed). Only a short header can be
 * resumed: the model changes as a symbol is decoded, so the whole data is set before decoding.
 */
class RangeDecoder extends BitInput {
    private static final long MASK = 0xFFFFFFFFL;
    private static final long TOP = 1 << 24;
    private static final long BOTTOM = 1 << 15;

    private long low;
    private long range;
    private long code;
    private boolean started;

    @Override
    public int readBits(int n) {
        int value = getBits(n);
        if (value < 0) {
            throw new NtlmException(130, "More input is needed.");
        }
        return value;
    }

    private void start() {
        if (!started) {
            range = MASK;
            for (int i = 0; i < 4; i++) {
                code = (code << 8) | readBits(8);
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
            code = ((code << 8) | readBits(8)) & MASK;
            range = (range << 8) & MASK;
            low = (low << 8) & MASK;
        }
    }
}
