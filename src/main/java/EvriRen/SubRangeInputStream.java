package EvriRen;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Creates an input stream out of a section of another source or file.
 */
class SubRangeInputStream extends InputStream {

    RandomAccessSource source;
    long position;
    /**
     * Exclusive end; read and skip never move position past it.
     */
    long end;

    /**
     * Constructor: will read /length/ bytes from /source/, starting at position /start/.
     *
     * @param source source to read from
     * @param start  position where reading starts
     * @param length length of the section
     */
    public SubRangeInputStream(RandomAccessSource source, long start, long length) {
        this.source = source;
        this.position = start;
        this.end = start + length;
    }

    /**
     * Constructor: will read /length/ bytes from /source/, starting at position /start/.
     *
     * @param source RandomAccessFile
     * @param start  position where reading starts
     * @param length length of the section
     */
    public SubRangeInputStream(RandomAccessFile source, long start, long length) {
        this.source = new RandomAccessSource(source);
        this.position = start;
        this.end = start + length;
    }

    @Override
    public int available() {
        return (int) (end - position);
    }

    @Override
    public int read() throws IOException {
        if (position == end) return -1;
        // Seeks on every call, so the source's own file pointer does not matter.
        source.seek(position++);
        return source.readByte() & 0xFF;
    }

    // conform to spec for InputStream
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        // Clamps len to the bytes left in the range; with none left, returns -1 for end of stream.
        if (len > end - position) {
            len = (int) (end - position);
            if (len == 0) return -1;
        }
        source.seek(position);
        int amt = source.read(buf, off, len);
        if (amt > 0) position += amt;
        return amt;
    }

    @Override
    public long skip(long n) {
        // A negative n skips nothing, and an n past the range stops at end. The source is not
        // touched.
        if (n < 0) return 0;
        if (n > end - position) n = end - position;
        position += n;
        return n;
    }
}
