/*
 * Checks the compression classes against java.util.zip. DeflateDecoder must inflate raw JDK output
 * fed in pieces, and ZlibInputStream must read zlib streams and verify their header and trailer.
 * DeflaterStream and DeflateOutput must produce output the JDK's inflater accepts, and
 * Adler32Checksum must match Adler32. Every test starts from sample(), whose fixed seed makes the
 * data the same on each run. DeflateOutput also gets a sink that throws once it is closed and a
 * key stream applied to every byte written.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;

class DeflateTest {
    /**
     * In each 3000-byte cycle, the first 1500 bytes are random letters from 'a' to 'f' and the
     * next 1500 repeat the 1500 bytes before them; data[1600] equals data[100], for example. The
     * copy branch only runs when i is at least 1500, so i - 1500 never goes negative.
     */
    static byte[] sample() {
        Random random = new Random(1);
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            // text-like bytes with repeats, so every block type and long matches occur
            data[i] = (byte) (i % 3000 < 1500 ? 'a' + random.nextInt(6) : data[i - 1500]);
        }
        return data;
    }

    static byte[] rawDeflate(byte[] data, int level) {
        // The true flag drops the zlib header and trailer, which yields a raw deflate stream. Each
        // deflate call returns the number of bytes it produced.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An odd buffer size keeps reads from lining up with the streams' internal buffers.
        byte[] buf = new byte[777];
        for (int n; (n = in.read(buf)) >= 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    void deflateDecoderInflatesJdkOutputFedInPieces() {
        byte[] data = sample();
        // Level 0 gives stored blocks, while levels 1 and 6 give compressed ones.
        for (int level : new int[] {0, 1, 6}) {
            byte[] packed = rawDeflate(data, level);
            byte[] stream = Arrays.copyOf(packed, packed.length + 4);
            // Four bytes after the stream, the first being 42, show whether the decoder stops at
            // the end of the stream and keeps what follows.
            stream[packed.length] = 42;
            // A piece of 1 feeds one byte at a time, and stream.length feeds everything at once.
            for (int piece : new int[] {1, stream.length}) {
                DeflateDecoder decoder = new DeflateDecoder();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1000];
                int fed = 0;
                while (!decoder.isFinished()) {
                    int n = decoder.inflate(buf, 0, buf.length);
                    out.write(buf, 0, n);
                    // More input is fed only when a call produced nothing and the decoder asks for
                    // it, so no output is lost between feeds.
                    if (n == 0 && decoder.needsInput()) {
                        int len = Math.min(piece, stream.length - fed);
                        decoder.setInput(stream, fed, len);
                        fed += len;
                    }
                }
                assertArrayEquals(data, out.toByteArray(), "level " + level + " piece " + piece);
                assertEquals(data.length, decoder.totalOut);
                // When feeding byte by byte, the loop ends before the four extra bytes are fed, so
                // fed equals packed.length. When feeding everything at once, fed includes them,
                // and they come back from getAllOutput.
                assertEquals(fed, decoder.totalIn);
                if (piece == stream.length) {
                    assertArrayEquals(new byte[] {42, 0, 0, 0}, decoder.getAllOutput());
                }
            }
        }
    }

    @Test
    void zlibInputStreamReadsJdkStreamsAndChecksTheTrailer() throws IOException {
        byte[] data = sample();
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib format. Closing it finishes the stream and appends the
        // Adler-32 trailer.
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            out.write(data);
        }
        byte[] packed = zlib.toByteArray();
        assertArrayEquals(data, readAll(new ZlibInputStream(new ByteArrayInputStream(packed))));
        ZlibInputStream lazy = new ZlibInputStream(new ByteArrayInputStream(packed), false);
        assertEquals(data[0], lazy.read());

        // The last byte belongs to the 4-byte Adler-32 trailer, so the data still inflates but the
        // checksum no longer matches, giving code 127.
        packed[packed.length - 1] ^= 1;
        ProtocolException e = assertThrows(ProtocolException.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(packed))));
        assertEquals(127, e.getCode());
    }

    @Test
    void zlibErrors() {
        byte[] good = {0x78, (byte) 0x9C};
        // The first case has a single header byte. The second has a compression method of 9 in the
        // low nibble, where 8 is required. The third fails the header check, because 0x789C =
        // 30876 = 31 * 996 is divisible by 31 while 0x789D is not.
        assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] {0x78})));
        assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] {0x79, (byte) 0x9C})));
        assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] {0x78, (byte) 0x9D})));
        // A valid header followed by only the first 10 bytes of a deflate stream ends too early,
        // giving code 150.
        byte[] truncated = Arrays.copyOf(good, 2 + 10);
        System.arraycopy(rawDeflate(sample(), 6), 0, truncated, 2, 10);
        WrapperException e = assertThrows(WrapperException.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(truncated))));
        assertEquals(150, e.getCode());
        // block type 3 does not exist
        DeflateDecoder bad = new DeflateDecoder();
        // The byte 7 is 111 in binary: the low bit marks the final block, and the next two bits
        // give type 3.
        bad.setInput(new byte[] {7}, 0, 1);
        assertEquals(101, assertThrows(WrapperException.class, () -> bad.inflate(new byte[10], 0, 10)).getCode());
    }

    @Test
    void deflaterStreamOutputIsAZlibStream() throws IOException {
        byte[] data = sample();
        DeflaterStream stream = new DeflaterStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first 2500 bytes go through the ranged overload, then flush, then the rest through
        // the one-argument overload. The four outputs joined together must form one zlib stream.
        out.write(stream.deflate(data, 0, 2500));
        out.write(stream.flush());
        out.write(stream.deflate(Arrays.copyOfRange(data, 2500, data.length)));
        out.write(stream.finish());
        assertArrayEquals(data, readAll(new InflaterInputStream(new ByteArrayInputStream(out.toByteArray()))));
    }

    @Test
    void deflateOutputWritesRawDeflate() throws Exception {
        byte[] data = sample();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        DeflateOutput output = new DeflateOutput(new OutputSink() {
            public void write(byte[] buffer, int offset, int count) {
                sink.write(buffer, offset, count);
            }

            public void close() {
            }
        });
        // The sink receives raw deflate, so the check uses Inflater(true).
        output.setLevel(9);
        output.deflateInput(data, 0, data.length);
        output.finish();
        Inflater inflater = new Inflater(true);
        inflater.setInput(sink.toByteArray());
        byte[] back = new byte[data.length];
        assertEquals(data.length, inflater.inflate(back));
        assertTrue(inflater.finished());
        assertArrayEquals(data, back);
    }

    @Test
    void deflateOutputFlushKeepsTheSinkOpenAndEncryptsWhatItDrains() throws Exception {
        byte[] data = sample();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        boolean[] closed = {false};
        DeflateOutput output = new DeflateOutput(new OutputSink() {
            public void write(byte[] buffer, int offset, int count) throws IOException {
                // Writing after close throws, so the test fails if flush closed the sink.
                if (closed[0]) {
                    throw new IOException("closed");
                }
                sink.write(buffer, offset, count);
            }

            public void close() {
                closed[0] = true;
            }
        }, new DefaultCompressor() {
            // leaves an empty stored block after the flush
            public int readFlushed(byte[] buffer, int offset, int length) {
                super.readFlushed(buffer, offset, length);
                // The five bytes form a non-final stored block with LEN 0 and NLEN 0xFFFF, which
                // an inflater passes over.
                System.arraycopy(new byte[] {0, 0, 0, -1, -1}, 0, buffer, offset, 5);
                return 5;
            }
        });
        // Each byte written is XORed with 0x5A. Undoing that below recovers valid deflate only if
        // every byte, including the flushed ones, went through the key stream.
        output.cipher = new KeyStream() {
            public byte nextByte() {
                return 0x5A;
            }

            public void update(byte plain) {
            }
        };
        output.deflateInput(data, 0, 2500);
        output.flush();
        output.deflateInput(data, 2500, data.length - 2500);
        output.finish();
        byte[] packed = sink.toByteArray();
        for (int i = 0; i < packed.length; i++) {
            packed[i] ^= 0x5A;
        }
        Inflater inflater = new Inflater(true);
        inflater.setInput(packed);
        byte[] back = new byte[data.length];
        assertEquals(data.length, inflater.inflate(back));
        assertArrayEquals(data, back);
    }

    @Test
    void adler32AgreesWithTheJdk() {
        byte[] data = sample();
        Adler32Checksum mine = new Adler32Checksum();
        // Splitting the update at 777 checks that the running sums carry across calls.
        mine.update(data, 0, 777);
        mine.update(data, 777, data.length - 777);
        Adler32 jdk = new Adler32();
        jdk.update(data);
        assertEquals(jdk.getValue(), mine.getValue());
        // BigInteger with signum 1 reads the digest bytes as an unsigned big-endian number, which
        // gives the same value as getValue.
        assertEquals(jdk.getValue(), new java.math.BigInteger(1, mine.getDigest()).longValue());
    }
}
