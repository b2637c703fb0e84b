package EvriRen;

import java.util.Arrays;

/**
 * Growable byte buffer with one position for reading and writing; length is how far it is
 * filled. Numbers are big-endian.
 */
class DataBuffer {
    byte[] data;
    int length;
    int position;

    public DataBuffer() {
        data = new byte[64];
    }

    /**
     * Wraps the bytes for reading.
     */
    public DataBuffer(byte[] bytes) {
        data = bytes;
        length = bytes.length;
    }

    /**
     * Makes room for count more bytes at position.
     */
    public void ensureCapacity(int count) {
        if (position + count > data.length) {
            data = Arrays.copyOf(data, Math.max(position + count, data.length * 2));
        }
    }

    public void writeByte(int value) {
        ensureCapacity(1);
        data[position++] = (byte) value;
        length = Math.max(length, position);
    }

    public void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    public void writeInt(int value) {
        writeShort(value >> 16);
        writeShort(value);
    }

    public void writeRaw(byte[] bytes, int offset, int count) {
        ensureCapacity(count);
        System.arraycopy(bytes, offset, data, position, count);
        position += count;
        length = Math.max(length, position);
    }

    public byte readByte() {
        if (position >= length) {
            throw new DecodeException(150, "Unexpected end of data.");
        }
        return data[position++];
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }

    public byte[] readRaw(int count) {
        if (count > length - position) {
            throw new DecodeException(150, "Unexpected end of data.");
        }
        position += count;
        return Arrays.copyOfRange(data, position - count, position);
    }

    /**
     * Bytes held.
     */
    public int capacity() {
        return length;
    }

    /**
     * Writes the bytes after a 4-byte length.
     */
    public void writeBytes(byte[] bytes) {
        writeInt(bytes.length);
        writeRaw(bytes, 0, bytes.length);
    }

    public byte[] readBytes() {
        return readRaw(readInt());
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return 0;
    }

    public int getLength() {
        return length;
    }

    public int getCapacity() {
        return data.length;
    }

    /**
     * Stores the type in the first 4 bytes, the packet header.
     */
    public void setPacketType(int type) {
        int at = position;
        position = 0;
        writeInt(type);
        position = at;
    }

    /**
     * Appends length bytes of src from offset; the region must lie within capacity.
     */
    public void append(byte[] src, int offset, int length, int capacity) {
        if (offset < 0 || length < 0 || offset + length > capacity) {
            throw new DecodeException(150, "The region exceeds its source.");
        }
        writeRaw(src, offset, length);
    }

    /**
     * The packet that starts at position, as a buffer of its own; this buffer does not move.
     */
    public PacketBuffer copy() {
        return new PacketBuffer(Arrays.copyOfRange(data, position, length));
    }

    public void release() {
        data = new byte[0];
        length = position = 0;
    }

    /**
     * The bytes held, as a new array.
     */
    public byte[] getBytes() {
        return Arrays.copyOf(data, length);
    }

    /**
     * Replaces the content with the bytes.
     */
    public void setBytes(byte[] bytes) {
        clear();
        appendBytes(bytes, bytes.length);
    }

    /**
     * Appends the first count bytes at the end.
     */
    public void appendBytes(byte[] bytes, int count) {
        position = length;
        writeRaw(bytes, 0, count);
    }

    public void clear() {
        length = position = 0;
    }

    /**
     * Replaces the content with the text in UTF-8.
     */
    public void setText(String text) {
        clear();
        appendText(text);
    }

    public void appendText(String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        appendBytes(bytes, bytes.length);
    }

    /**
     * Appends the number as decimal text.
     */
    public void appendInt(int value) {
        appendText(Integer.toString(value));
    }

    /**
     * The content as UTF-8 text.
     */
    public String getText() {
        return new String(data, 0, length, java.nio.charset.StandardCharsets.UTF_8);
    }
}
