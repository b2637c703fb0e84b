/*
 * Passes seeks and reads straight to a RandomAccessFile, whose file pointer is the only position
 * kept, so each read goes on from the last seek or read.
 */
package EvriRen;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access byte source over a file.
 */
class RandomAccessSource {
    private final RandomAccessFile file;

    public RandomAccessSource(RandomAccessFile file) {
        this.file = file;
    }

    public void seek(long position) throws IOException {
        file.seek(position);
    }

    public byte readByte() throws IOException {
        return file.readByte();
    }

    /**
     * May read fewer than length bytes and gives -1 at end of file, while readByte throws
     * EOFException there.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return file.read(buffer, offset, length);
    }
}
