/*
 * Compresses bytes with a Compressor and writes the result to an OutputSink, XOR-masking it when a
 * KeyStream is set. deflateInput, flush and finish all drain the compressor through deflateChunk
 * into one reused 4096-byte buffer, and finish also closes the sink.
 */
package EvriRen;

import java.io.IOException;

class DeflateOutput {
    /**
     * Null means writeChunk writes compressed bytes unmasked.
     */
    protected KeyStream cipher = null;
    private byte[] buffer = null;
    protected Compressor deflater = null;
    
    protected OutputSink output = null;

    public DeflateOutput(OutputSink output, Compressor deflater) {
        this.output = output;
        buffer = new byte[4096];
        this.deflater = deflater;
    }
    
    public DeflateOutput(OutputSink output) {
        this(output, new DefaultCompressor());
    }
    
    public void setLevel(int level) {
        if (deflater instanceof DefaultCompressor) 
            ((DefaultCompressor)deflater).setLevel(level);
    }
    
    private int deflateChunk() throws IOException {
        int n = deflater.read(buffer, 0, buffer.length);
        writeChunk(buffer, n);
        return n;
    }
    
    /**
     * Masks in place: each byte becomes itself XOR the next key byte, then the cipher is updated
     * with the unmasked byte, so the caller's array is overwritten. A count of zero or less writes
     * nothing.
     */
    public void writeChunk(byte buff[], int count) throws IOException {
        if (cipher != null) {
            for (int ind = 0; ind < count; ind++) {
                byte encoded = (byte)(buff[ind] ^ cipher.nextByte());
                cipher.update(buff[ind]);
                buff[ind] = encoded;
            }
        }
        
        if (count > 0)
            output.write(buff, 0, count);
    }

    public void deflateInput(byte src[], int offset, int count) throws IOException {
        while (count > 0) {
            // Input goes in slices of at most 1000 bytes; 2500 bytes go in as 1000, 1000, 500.
            int n = (count < 1000) ? count : 1000;
            deflater.setInput(src, offset, n);
        
            while (!deflater.needsInput()) {
                int result = deflateChunk();

                // No output while the compressor still holds input means no progress, so fail
                // instead of looping forever.
                if (result <= 0 && !deflater.needsInput()) {
                    throw new IOException("Failed to deflate input.");
                }
            }
            offset += n;
            count -= n;
        }
    }
    
    public void finish() throws IOException {
        deflater.finish();
        while (!deflater.isFinished()) 
            deflateChunk();
        output.close();
    }
    
    public void flush() throws IOException {
        deflater.startFlush();
        while (!deflater.isFlushed()) {
            int result = deflateChunk();
            
            if (result <= 0 && !deflater.isFlushed())
                throw new DeflateException(199, "Unable to deflate all input.");
        }
        
        int n = deflater.readFlushed(buffer, 0, buffer.length);
        writeChunk(buffer, n);
    }
}
