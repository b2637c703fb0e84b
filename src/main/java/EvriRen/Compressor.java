package EvriRen;

/**
 * DeflateEngine under the names DeflateOutput uses.
 */
interface Compressor extends DeflateEngine {
    default int read(byte[] buffer, int offset, int length) {
        return readOutput(buffer, offset, length);
    }
}
