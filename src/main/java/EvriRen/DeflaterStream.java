package EvriRen;

import java.io.IOException;

/**
 * The DeflaterStream encapsulates the logic for adding compression to an outbound data stream.
 */
class DeflaterStream {

    /**
     * Written once, before any compressed data.
     */
    private static byte[] ZLIB_HEADER = {(byte) 0x78, (byte) 0x9C}; // ZLIB header, see RFC 1950.
    private byte[] buffer = null; // Buffer to store compressed data before it is written to the output buffer.
    private DeflateEngine deflater = null; // The deflater used to compress bytes sent to the output buffer.
    /**
     * Set by the first deflate call so later calls do not repeat the header.
     */
    private boolean headerWritten = false; // A boolean value indicating whether the ZLIB header has been written to the output buffer yet or not.
    /**
     * Adler-32 of the uncompressed bytes. It is updated before compressing and written only by
     * finish.
     */
    private Adler32Checksum checksum = new Adler32Checksum(); // Checksum of the uncompressed input, written at the end of the stream.

    /**
     * This constructor is responsible for initializing the parameters for this DeflaterStream object.
     */
    public DeflaterStream() {
        // Reused scratch space for every read from the deflater; 4096 bytes per read.
        buffer = new byte[4096];
        deflater = new DefaultDeflateEngine();
    }

    /**
     * This method is responsible for compressing incoming bytes into the output buffer.
     * 
     * @param value
     *              The array of uncompressed bytes to send.
     * @return An array of compressed bytes ready for delivery to the client.
     * @throws IOException
     */
    public byte[] deflate(byte[] value) throws IOException {
        // Compresses the whole array.
        return deflate(value, 0, value.length);
    }

    /**
     * This method is responsible for compressing incoming bytes into the output buffer.
     * 
     * @param value
     *                    The array of uncompressed bytes to send.
     * @param offset
     *                    Offset position of requested bytes.
     * @param length
     *                    Length of requested bytes.
     * @return An array of compressed bytes ready for delivery to the client.
     * @throws IOException
     */
    public byte[] deflate(byte[] value, int offset, int length) throws IOException {
        // Create a buffer to store the compressed data before it is sent to the client.
        ByteArrayBuilder buff = new ByteArrayBuilder();

        // First, write the ZLIB header to the stream.
        if (!this.headerWritten) {
            // Output of the first call starts with the header. A zero-length first call returns
            // only the header.
            this.writeHeader(buff);
            this.headerWritten = true;
        }

        // Compute the checksum for this section of data.
        this.checksum.update(value, offset, length);

        // Set the bounds for the input buffer.
        final int CHUNK_SIZE = 1000;

        // Input is fed in chunks of at most 1000 bytes: 2500 bytes go in as 1000, 1000, 500.
        while (length > 0) {
            // Assign the data to the current deflater.
            int chunkSize = (length < CHUNK_SIZE) ? length : CHUNK_SIZE;
            // Output is drained until the deflater asks for input again before the next chunk is
            // set.
            this.deflater.setInput(value, offset, chunkSize);

            // Check whether the deflater needs input or not. If it doesn't, need to spin the deflater and grab output.
            while (!this.deflater.needsInput()) {
                if (this.drainDeflater(buff) <= 0 && !this.deflater.needsInput()) {
                    // If the deflater did not write any bytes to the buffer and still needs input, then likely indicates a broken deflater.
                    throw new IOException("Failed to deflate input.");
                }
            }

            // Adjust the offset and length indexes.
            offset += chunkSize;
            length -= chunkSize;
        }

        // Return the compressed bytes.
        return buff.toByteArray();
    }

    /**
     * Flushes the buffered data, finishes the deflater and writes the checksum.
     * 
     * @return An array of compressed bytes ready for delivery to the client.
     * @throws IOException
     */
    public byte[] finish() throws IOException {
        // Create a buffer to store the compressed data before it is sent to the client.
        ByteArrayBuilder buff = new ByteArrayBuilder();

        // First, write the ZLIB header to the stream.
        if (!this.headerWritten) {
            this.writeHeader(buff);
        }

        // Flush the buffered data and write it to the stream.
        buff.append(this.flush());

        // Pending data is flushed first. Finishing then emits the final block, and the checksum
        // must come after all compressed bytes.
        this.deflater.finish();

        // Drains until the deflater reports completion.
        while (!this.deflater.isFinished()) {
            this.drainDeflater(buff);
        }

        // Write the checksum to the stream.
        this.writeChecksum(buff);

        // Header (if still unwritten), remaining compressed data and checksum, in that order.
        return buff.toByteArray();
    }

    /**
     * Fetches the compressed bytes stored in the internal buffer of this Deflater stream.
     * 
     * @return The internally buffered data.
     * @throws IOException
     */
    public byte[] flush() throws IOException {
        // Create a buffer to store the compressed data before it is sent to the client.
        ByteArrayBuilder buff = new ByteArrayBuilder();

        // Tell the deflater to flush its pending data.
        deflater.startFlush();

        // Now read the remaining bytes from the stream.
        while (!deflater.isFlushed()) {
            // Write the bytes from the deflater to the output buffer.
            if (this.drainDeflater(buff) <= 0 && !deflater.isFlushed()) {
                // If the deflater did not write any bytes to the buffer and is still not flushed, then likely indicates a broken deflater.
                throw new WrapperException(199, "Unable to deflate all input.");
            }
        }

        // Grab final compressed bytes from the stream.
        final int length = deflater.readFlushed(buffer, 0, this.buffer.length);

        // Write the bytes from the deflater to the output buffer.
        buff.write(buffer, 0, length);

        // Return the buffered data.
        return buff.toByteArray();
    }

    /**
     * This helper method transfers all readable bytes to the output buffer passed in as a parameter.
     *
     * @param buffer
     *                   The output buffer to transfer the bytes to.
     * @return The length of the bytes written.
     */
    private int drainDeflater(ByteArrayBuilder buffer) throws IOException {
        // Reads at most this.buffer.length bytes; returns the count, which may be zero.
        final int LENGTH = deflater.readOutput(this.buffer, 0, this.buffer.length);

        // Write the bytes from the deflater to the output buffer.
        if (LENGTH > 0) {
            buffer.write(this.buffer, 0, LENGTH);
        }
        return LENGTH;
    }

    /**
     * Writes the ZLIB compression header to the output buffer.
     * 
     * @param buff
     *                 The buffer to write the header to.
     */
    private void writeHeader(ByteArrayBuilder buff) {
        // Write the pre-defined header to the buffer.
        buff.write(DeflaterStream.ZLIB_HEADER, 0, 2);
    }

    /**
     * Writes the checksum to the output buffer.
     * 
     * @param buff
     *                 The output buffer to write the Checksum to.
     */
    private void writeChecksum(ByteArrayBuilder buff) {
        // Must be the last bytes of the stream, after finish has drained the deflater.
        byte[] checksumBytes = this.checksum.toBytes();
        buff.write(checksumBytes, 0, checksumBytes.length);
    }
}
