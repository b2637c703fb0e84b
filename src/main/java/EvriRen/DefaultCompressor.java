package EvriRen;

/**
 * Compressor on java.util.zip.Deflater with a settable level (see DefaultDeflateEngine).
 */
class DefaultCompressor extends DefaultDeflateEngine implements Compressor {
    public void setLevel(int level) {
        deflater.setLevel(level);
    }
}
