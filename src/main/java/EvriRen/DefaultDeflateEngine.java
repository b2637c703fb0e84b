package EvriRen;

import java.util.zip.Deflater;

/**
 * DeflateEngine on java.util.zip.Deflater, raw (no zlib header or trailer).
 */
class DefaultDeflateEngine implements DeflateEngine {
    protected Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    private boolean flushing;
    private boolean flushed;

    public void setInput(byte[] buffer, int offset, int length) {
        deflater.setInput(buffer, offset, length);
    }

    public boolean needsInput() {
        return deflater.needsInput();
    }

    public void finish() {
        deflater.finish();
    }

    public boolean isFinished() {
        return deflater.finished();
    }

    public void startFlush() {
        flushing = true;
        flushed = false;
    }

    public boolean isFlushed() {
        return flushed;
    }

    /**
     * A sync flush leaves nothing behind once it is done, so this ends the flush and gives 0.
     */
    public int readFlushed(byte[] buffer, int offset, int length) {
        flushing = false;
        return 0;
    }

    public int readOutput(byte[] buffer, int offset, int length) {
        int n = deflater.deflate(buffer, offset, length, flushing ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH);
        if (flushing && n < length) {
            flushed = true;
        }
        return n;
    }
}
