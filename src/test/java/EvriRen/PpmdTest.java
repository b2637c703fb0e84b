package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

class PpmdTest {
    static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    @Test
    void decodesAZipEntryMadeBy7Zip() throws Exception {
        // 7z a -tzip -mm=PPMd -mo=6 -mmem=1m ppmd.zip text.txt (2844 bytes of text)
        byte[] zip = Asn1Test.resource("ppmd.zip");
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
        // the encoder's end mark follows the text
        assertEquals(0, decoder.decode(new byte[1], 0, 1));
        assertTrue(decoder.isFinished());

        // the same entry set in pieces of 1, 7 and 64 bytes and in halves decodes to the same text
        for (int piece : new int[] {1, 7, 64, (data.length + 1) / 2}) {
            PpmdDecoder pieces = new PpmdDecoder(64L << 20);
            byte[] out = new byte[text.length + 1];
            int got = 0;
            for (int at = 0; at < data.length; at += piece) {
                pieces.setInput(data, at, Math.min(piece, data.length - at));
                for (int k; (k = pieces.decode(out, got, out.length - got)) > 0; ) {
                    got += k;
                }
            }
            assertArrayEquals(text, Arrays.copyOf(out, got), "pieces of " + piece);
            assertTrue(pieces.isFinished());
        }

        // a restart before the first symbol starts the model as it already is, and decoding goes on
        PpmdDecoder restarted = new PpmdDecoder(64L << 20);
        restarted.setInput(data, 0, 2);
        assertEquals(0, restarted.decode(new byte[1], 0, 1));
        restarted.restart();
        restarted.setInput(data, 2, data.length - 2);
        byte[] out = new byte[text.length + 1];
        int got = 0;
        for (int k; (k = restarted.decode(out, got, out.length - got)) > 0; ) {
            got += k;
        }
        assertArrayEquals(text, Arrays.copyOf(out, got));
        assertTrue(restarted.isFinished());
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
