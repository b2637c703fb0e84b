/*
 * Inflates compressed bytes pulled from source through the DeflateDecoder, using input as the
 * refill buffer. read alternates between draining decoded output and feeding the decoder more
 * source bytes. Once the decoder reports finished, read calls verifyTrailer and reports end of
 * stream. Subclasses override verifyTrailer and use readTrailer, and bytesRead counts every byte
 * taken from source, including trailer bytes.
 */
package EvriRen;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that inflates what it reads from a source; once the compressed data ends, the
 * stream's trailer is checked by verifyTrailer.
 */
class DecompressingInputStream extends InputStream {
    protected InputStream source;
    protected long bytesRead;
    private final DeflateDecoder decoder;
    private final byte[] input;
    private boolean ended;

    DecompressingInputStream(InputStream source, DeflateDecoder decoder, int bufferSize) throws IOException {
        this.source = source;
        this.decoder = decoder;
        this.input = new byte[bufferSize];
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n;
        while ((n = read(one, 0, 1)) == 0) {
        }
        return n < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        while (!ended) {
            if (decoder.isFinished()) {
                // ended makes verifyTrailer run only once; every later read returns -1 straight
                // away.
                ended = true;
                verifyTrailer();
                break;
            }
            // Output the decoder already holds is returned first; source is read only when inflate
            // yields nothing.
            int n = decoder.inflate(buffer, offset, length);
            if (n > 0) {
                return n;
            }
            if (!decoder.isFinished()) {
                int r = source.read(input, 0, input.length);
                if (r < 0) {
                    decoder.throwEarlyEnd();
                }
                bytesRead += r;
                decoder.setInput(input, 0, r);
            }
        }
        return -1;
    }

    /**
     * Checks what follows the compressed data; nothing here.
     */
    protected void verifyTrailer() throws IOException {
    }

    /**
     * The n bytes after the compressed data.
     */
    protected byte[] readTrailer(int n) throws IOException {
        // Bytes the decoder read past the end of the compressed data belong to the trailer, so
        // they come first and only the rest is read from source.
        byte[] trailer = decoder.getOutput(n);
        int have = trailer.length;
        // copyOf pads to n, and the loop below fills the slots from have onwards.
        trailer = java.util.Arrays.copyOf(trailer, n);
        while (have < n) {
            int r = source.read(trailer, have, n - have);
            if (r < 0) {
                decoder.throwEarlyEnd();
            }
            have += r;
            bytesRead += r;
        }
        return trailer;
    }
}
