/*
 * Exercises the low-level byte helpers. ByteWriter is checked for both byte orders and for bounds.
 * BitInputStream is checked for pulling more bytes through its refill callback when its BitInput
 * runs dry. SubRangeInputStream is checked for exposing only one window of a RandomAccessFile. The
 * tests also cover PacketBuffer's byte layout, a CompositePacketCodec encode/decode round trip
 * with its DecodeException codes, and LongByteCodec's packing of a chosen number of bits.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class ByteStreamsTest {
    @Test
    void byteWriterWritesBothByteOrders() throws IOException {
        ByteWriter writer = new ByteWriter();
        // Only the low 16 bits are kept: 0x12345 becomes 0x23 0x45. writeMedium then keeps the low
        // 24 bits, 0x0B 0x0C 0x0D.
        writer.writeShort(0x12345);
        writer.writeMedium(0x0A0B0C0D);
        writer.writeIntLE(0x01020304);
        writer.writeLong(0x1122334455667788L);
        // As the expected bytes show, UTF-16 is written low byte first ('A',0 then 0xE9,0), while
        // the float 1.0f is written big-endian as 3F 80 00 00.
        writer.writeUtf16("A\u00e9");
        writer.writeFloat(1.0f);
        assertArrayEquals(new byte[] {0x23, 0x45, 0x0B, 0x0C, 0x0D, 4, 3, 2, 1, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
                'A', 0, (byte) 0xE9, 0, 0x3F, (byte) 0x80, 0, 0}, writer.toByteArray());
        // An offset of 1 plus a length of 5 runs past the 2-byte array.
        assertThrows(IOException.class, () -> writer.write(new byte[2], 1, 5));
    }

    @Test
    void bitInputStreamReadsBytesAndRefills() throws IOException {
        BitInput bits = new BitInput();
        // A one-element array lets the lambda count refills, since a captured local must be
        // effectively final.
        int[] refills = {0};
        BitInputStream in = new BitInputStream(bits, () -> {
            refills[0]++;
            bits.setInput(new byte[] {(byte) 0xA5, 7}, 0, 2);
        });
        // BitInput starts empty, so the first read refills. The third read needs a second refill
        // after both bytes are used, which makes the count 2.
        assertEquals(0xA5, in.read());
        assertEquals(7, in.read());
        assertEquals(0xA5, in.read());
        assertEquals(2, refills[0]);
    }

    @Test
    void subRangeInputStreamReadsOneSectionOfAFile() throws IOException {
        File file = File.createTempFile("range", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The window starts at offset 3 and spans 5 bytes, which are the values 3 through 7.
            SubRangeInputStream in = new SubRangeInputStream(raf, 3, 5);
            assertEquals(3, in.read());
            assertEquals(2, in.skip(2));
            byte[] buf = new byte[10];
            // After reading 3 and skipping 4 and 5, only 6 and 7 remain, so a request for 10 bytes
            // returns 2.
            assertEquals(2, in.read(buf, 0, 10));
            assertEquals(7, buf[1]);
            assertEquals(-1, in.read(buf, 0, 10));
            assertEquals(-1, in.read());
        }
    }

    @Test
    void packetBufferLayoutAndCompositePacket() {
        PacketBuffer packet = new PacketBuffer();
        packet.writeTagged(0x0102, new byte[] {9});
        packet.writeBytes(new byte[] {5, 6});
        // Sixteen zero bytes come before the first write. writeTagged emits the tag as 1,2 and a
        // two-byte length 0,1 before the 9; writeBytes prefixes a single length byte, 2.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 1, 9, 2, 5, 6},
                java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
        assertEquals(8, packet.capacity());

        CompositePacketCodec codec = new CompositePacketCodec();
        codec.headerCodec.value = new byte[] {1};
        codec.bodyCodec.value = new byte[] {2, 3};
        PacketBuffer output = new PacketBuffer();
        codec.encode(output);
        byte[] bytes = java.util.Arrays.copyOf(output.getData(), output.getLength());
        PacketBuffer input = new PacketBuffer(bytes);
        CompositePacketCodec back = new CompositePacketCodec();
        back.decode(input);
        assertArrayEquals(new byte[] {2, 3}, back.bodyCodec.value);
        // The trailer was never set before encoding, and it decodes as an empty array rather than
        // null.
        assertArrayEquals(new byte[0], back.trailerCodec.value);
        assertEquals(16, input.position);

        // The truncated copy leaves bytes intact; only after this check is byte 19 changed for the
        // second failure.
        assertEquals(150, assertThrows(DecodeException.class, () -> back.decode(new PacketBuffer(java.util.Arrays.copyOf(bytes, 34)))).getCode());
        bytes[19] = 49;
        assertEquals(224, assertThrows(DecodeException.class, () -> back.decode(new PacketBuffer(bytes))).getCode());
    }

    @Test
    void longByteCodecPacksBigEndian() {
        LongByteCodec codec = new LongByteCodec();
        byte[] buffer = new byte[5];
        // Writes the low 24 bits big-endian starting at index 1: 0x0A is dropped and indexes 0 and
        // 4 stay zero. Decoding the same span gives 0x0B0C0D.
        codec.encode(0x0A0B0C0DL, buffer, 24, 1);
        assertArrayEquals(new byte[] {0, 0x0B, 0x0C, 0x0D, 0}, buffer);
        assertEquals(0x0B0C0DL, codec.decode(buffer, 24, 1));
        byte[] full = new byte[8];
        // With all 64 bits in use, the sign survives, and -2 round-trips.
        codec.encode(-2L, full, 64, 0);
        assertEquals(-2L, codec.decode(full, 64, 0));
    }
}
