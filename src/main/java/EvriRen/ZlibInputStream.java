/*
 * Reads a zlib stream. It checks the two-byte header, inflates the body through the superclass,
 * and adds each decompressed byte returned by read to an Adler-32 checksum. The header is read in
 * the constructor, or on the first read when parseHeader is false. verifyTrailer compares the
 * stored four-byte checksum with the computed digest.
 */
package EvriRen;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends DecompressingInputStream
{
    /**
     * Length of the Adler-32 trailer in bytes, set to 4 in the static block.
     */
    private static int checksumSize;
    private boolean headerRead;
    private Adler32Checksum checksum;
    
    public ZlibInputStream(final InputStream inputStream) throws IOException {
        this(inputStream, true);
    }
    
    public ZlibInputStream(final InputStream inputStream, final boolean parseHeader) throws IOException {
        super(inputStream, new InflateDecoder(), 4096);
        headerRead = false;
        checksum = new Adler32Checksum();
        if (parseHeader) {
            this.readHeader();
        }
    }
    
    private void readHeader() throws IOException {
        final int cmf = source.read();
        if (cmf == -1) {
            throw new IOException("The ZLIB header is invalid.");
        }
        final int flags = source.read();
        if (flags == -1) {
            throw new IOException("The ZLIB header is invalid.");
        }
        // The low four bits of CMF are the compression method, and only 8 (deflate) is accepted.
        if ((cmf & 0xF) != 0x8) {
            throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
        }
        // CMF above 127 means CINFO above 7, a window larger than 32K, which zlib does not allow.
        if (cmf > 127) {
            throw new IOException("Unsupported LZ77 window size.");
        }
        // Bit 5 of FLG is FDICT, and preset dictionaries are rejected.
        if ((flags & 0x20) == 0x20) {
            throw new IOException("Dictionaries are not supported.");
        }
        // For example CMF 0x78 and FLG 0x9C give 0x789C = 30876 = 31 × 996, which passes.
        if (((cmf << 8) + flags) % 31 != 0) {
            throw new IOException("FCHECK value is incorrect.");
        }
        // The two header bytes are counted as consumed input.
        bytesRead += 2L;
        headerRead = true;
    }
    
    @Override
    public int read(final byte[] array, final int offset, final int length) throws IOException {
        if (!headerRead) {
            this.readHeader();
        }
        final int read = super.read(array, offset, length);
        // Only bytes actually returned are hashed, so an end-of-stream result of -1 leaves the
        // checksum unchanged.
        if (read > 0) {
            checksum.update(array, offset, read);
        }
        return read;
    }
    
    @Override
    protected void verifyTrailer() throws IOException {
        final byte[] expected = this.readTrailer(ZlibInputStream.checksumSize);
        final byte[] actual = checksum.getDigest();
        for (int i = 0; i < expected.length; ++i) {
            if (expected[i] != actual[i]) {
                throw new ProtocolException(127, "The Adler-32 checksum is incorrect.");
            }
        }
    }
    
    static {
        ZlibInputStream.checksumSize = 4;
    }
}
