package EvriRen;

/**
 * DeflateEngine under the names DeflateOutput uses.
 */
interface Compressor extends DeflateEngine {
    default int read(byte[] buffer, int offset, int length) {
        return readOutput(buffer, offset, length);
    }

    default void flushOutput() {
        startFlush();
    }

    default boolean isOutputDone() {
        return isFlushed();
    }

    default int drain(byte[] buffer, int offset, int length) {
        return readFlushed(buffer, offset, length);
    }
}
