/*
 * DataBuffer with a 16-byte header: it is written as four zero ints or skipped on read, and
 * capacity leaves it out. readBytes and writeBytes use a one-byte length prefix, read back as 0 to
 * 255. writeTagged writes two shorts, tag then length, before the data.
 */
package EvriRen;

class PacketBuffer extends DataBuffer {

	// reserves a 16-byte header
	public PacketBuffer() {
		writeInt(0);
		writeInt(0);
		writeInt(0);
		writeInt(0);
	}

	// skips the 16-byte header
	public PacketBuffer(byte[] buf) {
		super(buf);
		readInt();
		readInt();
		readInt();
		readInt();
	}

	@Override
	public int capacity() {
		// Example: a length of 20 gives a capacity of 4 once the header is taken off.
		return (length - 16);
	}

	public boolean hasRemaining() {
		return (position < length);
	}

	@Override
	public void writeBytes(byte[] value) {
		writeByte((value.length & 0xFF));
		writeRaw(value, 0, value.length);
	}

	@Override
	public byte[] readBytes() {
		return readRaw((readByte() & 0xFF));
	}

	public void writeTagged(int tag, byte[] data) {
		writeShort(tag);
		writeShort(data.length);
		writeRaw(data, 0, data.length);
	}

	public void skip(int count) {
		// Makes sure there is room before moving position, so a skipped gap is backed by buffer
		// space.
		ensureCapacity(count);
		position += count;
	}
}
