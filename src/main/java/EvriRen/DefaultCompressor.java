package EvriRen;

import java.util.zip.Deflater;

/**
 * Compressor on java.util.zip.Deflater with a settable level (see DefaultDeflateEngine).
 */
class DefaultCompressor extends DefaultDeflateEngine implements Compressor {
    /**
     * Set before the first input: the deflater is made anew with the level.
     */
    public void setLevel(int level) {
        deflater.end();
        deflater = new Deflater(level, true);
    }
}
