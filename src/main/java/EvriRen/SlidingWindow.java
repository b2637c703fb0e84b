package EvriRen;

/**
 * Ring of decoded bytes: the last size bytes stay as history for back references, and the bytes
 * not yet copied out are available. The size is a power of two.
 */
class SlidingWindow {
    private final byte[] window;
    private final int mask;
    private int end;
    private int available;

    SlidingWindow(int size) {
        window = new byte[size];
        mask = size - 1;
    }

    int getAvailable() {
        return available;
    }

    int getFreeSpace() {
        return window.length - available;
    }

    void write(int value) {
        window[end] = (byte) value;
        end = (end + 1) & mask;
        available++;
    }

    void repeat(int length, int distance) {
        int from = (end - distance) & mask;
        for (int i = 0; i < length; i++) {
            window[end] = window[from];
            end = (end + 1) & mask;
            from = (from + 1) & mask;
        }
        available += length;
    }

    /**
     * Copies up to length stored bytes from the input; returns the count.
     */
    int copyStored(BitInput input, int length) {
        length = Math.min(length, Math.min(getFreeSpace(), input.getAvailableBytes()));
        for (int n = 0; n < length; ) {
            int chunk = Math.min(length - n, window.length - end);
            input.copyBytes(window, end, chunk);
            end = (end + chunk) & mask;
            n += chunk;
        }
        available += length;
        return length;
    }

    int copyOutput(byte[] output, int offset, int length) {
        length = Math.min(length, available);
        int from = (end - available) & mask;
        for (int n = 0; n < length; ) {
            int chunk = Math.min(length - n, window.length - from);
            System.arraycopy(window, from, output, offset + n, chunk);
            from = (from + chunk) & mask;
            n += chunk;
        }
        available -= length;
        return length;
    }
}
