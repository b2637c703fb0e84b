/*
 * Holds one OpenPGP packet. read checks the header's tag against the one given to setPacketTag, so
 * setPacketTag has to come first. read keeps the raw bytes and the body, and leaves parsing to
 * ensureParsed, which calls the subclass's readBody. readBody pulls fields in order through
 * readNumber, readS2k and readRemaining, which share one body cursor. toByteArray returns the read
 * bytes until markChanged drops them; after that it rebuilds a new-format packet from writeBody.
 */
package EvriRen;

/**
 * Base of the OpenPGP packets (RFC 4880 4): reads a packet's header and keeps its body, parsed
 * by the subclass's readBody on first use; writes the packet back with a new-format header.
 */
abstract class OpenPgpPacket
{
    private int packetTag;
    private byte[] original;
    /**
     * Starts true, so a packet built from fields rather than read never calls readBody.
     */
    private boolean parsed = true;
    private DataBuffer body;
    protected DataBuffer textBuffer = new DataBuffer();

    void setPacketTag(int tag)
    {
        packetTag = tag;
    }

    protected abstract void writeBody(DataBuffer out) throws ApiException;

    protected abstract void readBody() throws ApiException;

    /** Takes a whole packet, header included; the body is parsed when first needed. */
    void read(byte[] packet)
    {
        DataBuffer in = new DataBuffer(packet);
        int ctb = in.readByte() & 0xff;
        int tag, length;
        // Bit 7 is set in every packet header; bit 6 then selects the new format.
        if ((ctb & 0x80) == 0)
            throw new ApiException(101, "Not an OpenPGP packet.");
        if ((ctb & 0x40) == 0)
        {
            tag = (ctb >> 2) & 15;
            int type = ctb & 3;
            // Old format: length types 0, 1 and 2 read 1, 2 or 4 big-endian bytes. Type 3 takes
            // everything after the one header byte.
            length = type == 3 ? packet.length - 1 : (int) number(in, 1 << type);
        }
        else
        {
            tag = ctb & 0x3f;
            int first = in.readByte() & 0xff;
            if (first < 192)
                length = first;
            else if (first < 224)
                length = ((first - 192) << 8) + (in.readByte() & 0xff) + 192;
            else if (first == 255)
                length = (int) number(in, 4);
            else
                throw new ApiException(101, "Partial body lengths are not supported.");
        }
        if (tag != packetTag)
            throw new ApiException(101, "Packet tag " + tag + " where " + packetTag + " was expected.");
        body = new DataBuffer(in.readRaw(length));
        original = packet;
        // The body is now pending; ensureParsed will read it once.
        parsed = false;
    }

    /** The packet as bytes: as read while unchanged, else written from its fields. */
    byte[] toByteArray()
    {
        if (original != null)
            return original;
        DataBuffer content = new DataBuffer();
        writeBody(content);
        int length = content.getLength();
        DataBuffer out = new DataBuffer();
        // 0xC0 sets both header bits, so the tag has to fit in the low six bits.
        out.writeByte(0xC0 | packetTag);
        // Mirrors read. Length 453 becomes 453-192 = 0x105, which with 0xC000 is written as C1 05,
        // and read decodes that back to 453. 8384 is 192+8192, the end of the two-byte range.
        if (length < 192)
            out.writeByte(length);
        else if (length < 8384)
            out.writeShort(((length - 192) | 0xC000));
        else
        {
            out.writeByte(255);
            out.writeInt(length);
        }
        out.appendBytes(content.getBytes(), length);
        return out.getBytes();
    }

    void ensureParsed()
    {
        if (!parsed)
        {
            // The flag is set before readBody, so a readBody that throws is not run again by a
            // later call.
            parsed = true;
            readBody();
        }
    }

    /** The fields changed, so the packet is written from them from now on. */
    void markChanged()
    {
        original = null;
    }

    private static long number(DataBuffer in, int byteCount)
    {
        long v = 0;
        // Big-endian: each new byte shifts in at the low end.
        for (int i = 0; i < byteCount; i++)
            v = v << 8 | (in.readByte() & 0xff);
        return v;
    }

    int readNumber(int byteCount)
    {
        return (int) number(body, byteCount);
    }

    void writeNumber(DataBuffer out, int value, int byteCount)
    {
        for (int i = byteCount - 1; i >= 0; i--)
            out.writeByte(value >>> (8 * i));
    }

    void readS2k(S2kSpecifier s2k)
    {
        // S2K types 0, 1 and 3 are read, with an 8-byte salt for 1 and 3 and a one-byte coded
        // count for 3. Other types throw only after the two header bytes are consumed.
        s2k.type = readNumber(1);
        s2k.hashAlgorithm = readNumber(1);
        if (s2k.type == 1 || s2k.type == 3)
            s2k.salt = body.readRaw(8);
        if (s2k.type == 3)
            s2k.count = readNumber(1);
        if (s2k.type == 2 || s2k.type > 3)
            throw new ApiException(101, "Unsupported S2K type " + s2k.type + ".");
    }

    void writeS2k(DataBuffer out, S2kSpecifier s2k)
    {
        writeNumber(out, s2k.type, 1);
        writeNumber(out, s2k.hashAlgorithm, 1);
        // Any non-zero type writes the salt, matching what read accepts for types 1 and 3.
        if (s2k.type != 0)
            out.appendBytes(s2k.salt, s2k.salt.length);
        if (s2k.type == 3)
            writeNumber(out, s2k.count, 1);
    }

    /** Reads count body bytes (-1: the rest) into the buffer. */
    void readRemaining(DataBuffer into, int count)
    {
        // With a count of -1, reads from the cursor to the end of the body.
        byte[] rest = body.readRaw(count < 0 ? body.getLength() - body.position : count);
        into.appendBytes(rest, rest.length);
    }

    @Override
    public String toString()
    {
        textBuffer.setText("Packet tag ");
        textBuffer.appendInt(packetTag);
        return textBuffer.getText();
    }
}
