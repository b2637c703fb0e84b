package EvriRen;

import java.nio.charset.StandardCharsets;

/**
 * A little-endian NTLM message buffer: appends fields, patches them at absolute offsets, and reads
 * them back in order with a cursor.
 */
class NtlmMessage
{
    private byte[] data;
    private int size;
    private int pos;

    NtlmMessage(byte[] data, int size)
    {
        this.data = data;
        this.size = size;
    }

    int size()
    {
        return size;
    }

    byte[] toByteArray()
    {
        return ByteArrays.subArray(data, 0, size);
    }

    void writeByte(byte b)
    {
        if (size == data.length)
        {
            byte[] grown = new byte[Math.max(64, size * 2)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        data[size++] = b;
    }

    void writeInt8(int v)
    {
        writeByte((byte) v);
    }

    void writeInt16(int v)
    {
        writeInt8(v);
        writeInt8(v >> 8);
    }

    void writeInt32(int v)
    {
        writeInt16(v);
        writeInt16(v >> 16);
    }

    void writeInt64(long v)
    {
        writeInt32((int) v);
        writeInt32((int) (v >> 32));
    }

    void writeBytes(byte[] b)
    {
        for (byte x : b)
            writeByte(x);
    }

    /** Writes the text as ASCII followed by a NUL. */
    void writeString(String s)
    {
        writeBytes(s.getBytes(StandardCharsets.US_ASCII));
        writeByte((byte) 0);
    }

    void setInt16(int offset, int v)
    {
        data[offset] = (byte) v;
        data[offset + 1] = (byte) (v >> 8);
    }

    void setInt32(int offset, int v)
    {
        setInt16(offset, v);
        setInt16(offset + 2, v >> 16);
    }

    /** Bytes at an absolute offset; the read cursor does not move. */
    byte[] getBytes(int offset, int length)
    {
        if (offset < 0 || length < 0 || offset > size - length)
            throw new NtlmException(0, "NTLM message field lies outside the message.");
        return ByteArrays.subArray(data, offset, length);
    }

    byte[] readBytes(int n)
    {
        byte[] b = getBytes(pos, n);
        pos += n;
        return b;
    }

    byte readByte()
    {
        return readBytes(1)[0];
    }

    short readInt16()
    {
        byte[] b = readBytes(2);
        return (short) ((b[0] & 0xff) | b[1] << 8);
    }

    int readInt32()
    {
        return (readInt16() & 0xffff) | readInt16() << 16;
    }

    /** Reads ASCII text up to and including a NUL, and returns it without the NUL. */
    String readString()
    {
        int start = pos;
        while (readByte() != 0)
        {
        }
        return new String(data, start, pos - start - 1, StandardCharsets.US_ASCII);
    }
}
