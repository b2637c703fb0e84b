package EvriRen;

/**
 * Base of the step-machine stream decoders: input goes to the range decoder, each decodeStep puts
 * what it decodes into the output window, and decode copies it out. State 7 is the end.
 */
abstract class Decoder {
    protected int state;
    protected RangeDecoder rangeDecoder = new RangeDecoder();
    protected SlidingWindow window = new SlidingWindow(1 << 12);

    /**
     * @return false when nothing more can be done now.
     */
    protected abstract boolean decodeStep();

    public abstract void restart();

    public void setInput(byte[] input, int offset, int length) {
        rangeDecoder.setInput(input, offset, length);
    }

    public boolean isFinished() {
        return state == 7 && window.getAvailable() == 0;
    }

    /**
     * Decodes up to length bytes; returns the count.
     */
    public int decode(byte[] output, int offset, int length) {
        int count = 0;
        do {
            int n = window.copyOutput(output, offset, length);
            offset += n;
            count += n;
            length -= n;
            if (length == 0) {
                return count;
            }
        } while (decodeStep() || window.getAvailable() > 0);
        return count;
    }
}
