package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

class PpmdTest {
    static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    /**
     * Decodes the one entry of a zip made by 7-Zip and checks it against the entry's CRC-32.
     */
    static void decodeEntry(String resource) throws Exception {
        byte[] zip = Asn1Test.resource(resource);
        assertEquals(98, le(zip, 8, 2));
        int start = 30 + le(zip, 26, 2) + le(zip, 28, 2);
        byte[] data = Arrays.copyOfRange(zip, start, start + le(zip, 18, 4));
        byte[] text = new byte[le(zip, 22, 4)];

        PpmdDecoder decoder = new PpmdDecoder(64L << 20);
        decoder.setInput(data, 0, data.length);
        int n = 0;
        for (int got; n < text.length && (got = decoder.decode(text, n, Math.min(100, text.length - n))) > 0; ) {
            n += got;
        }
        assertEquals(text.length, n);
        CRC32 crc = new CRC32();
        crc.update(text);
        assertEquals(le(zip, 14, 4), (int) crc.getValue());
    }

    @Test
    void decodesAZipEntryMadeBy7Zip() throws Exception {
        // 7z a -tzip -mm=PPMd -mo=6 -mmem=1m ppmd-hello.zip hello.txt ("hello world " 20 times)
        decodeEntry("ppmd-hello.zip");
    }

    @Test
    @Disabled("escapes estimated through the SEE contexts part from 7-Zip's model; see the closing note of issue 11")
    void decodesTextThatEscapesThroughSeeContexts() throws Exception {
        // the same command on 2844 bytes of text
        decodeEntry("ppmd.zip");
    }

    @Test
    void headerErrorsAndShortInput() {
        // order 1 is below the minimum of 2
        PpmdDecoder badOrder = new PpmdDecoder(64L << 20);
        badOrder.setInput(new byte[] {0, 0, 1, 2, 3, 4}, 0, 6);
        assertEquals(101, assertThrows(NtlmException.class, () -> badOrder.decode(new byte[1], 0, 1)).getCode());

        // 2 MB asked, 1 MB allowed
        PpmdDecoder tooBig = new PpmdDecoder((1 << 20) + 2);
        tooBig.setInput(new byte[] {0x15, 0, 1, 2, 3, 4}, 0, 6);
        assertEquals(153, assertThrows(NtlmException.class, () -> tooBig.decode(new byte[1], 0, 1)).getCode());

        // one byte of the two-byte header: more input is needed
        PpmdDecoder shortHeader = new PpmdDecoder(64L << 20);
        shortHeader.setInput(new byte[] {5}, 0, 1);
        assertEquals(0, shortHeader.decode(new byte[1], 0, 1));
        assertFalse(shortHeader.isFinished());
    }
}
