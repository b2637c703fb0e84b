package EvriRen;

/**
 * Raw deflate compressor fed in pieces; a flush ends the output on a byte boundary.
 */
interface DeflateEngine {
    void setInput(byte[] buffer, int offset, int length);

    boolean needsInput();

    void finish();

    boolean isFinished();

    void startFlush();

    boolean isFlushed();

    /**
     * Output left once a flush is done.
     */
    int readFlushed(byte[] buffer, int offset, int length);

    int readOutput(byte[] buffer, int offset, int length);
}
