/*
 * Collects binary values in an in-memory byte buffer: integers big-endian by default or
 * little-endian through the LE methods, strings as ASCII or UTF-16LE, and floats and doubles as
 * big-endian IEEE 754 bits. Each typed writer builds a small array and passes it through write.
 * Write turns any failure from the buffer into a new IOException that carries only the cause's
 * message. toByteArray returns everything written so far, and reset empties the buffer so it can
 * be reused.
 */
package EvriRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ByteWriter {
	private static Charset ASCII = Charset.forName("ascii");
	private static Charset UTF16LE = Charset.forName("UTF-16LE");

	private ByteArrayOutputStream buffer;

	public ByteWriter() {
		buffer = new ByteArrayOutputStream();
	}

	public void writeByte(int b) throws IOException {
		// Only the low 8 bits are kept, so writeByte(0x1FF) writes the single byte 0xFF.
		write(new byte[] { (byte) (0xFF & b) });
	}

	public void writeShort(int value) throws IOException {
		byte[] buffer = new byte[2];
		// Big-endian, so the low byte goes last: 0x1234 is written as 0x12, 0x34, and any bits
		// above the low 16 are dropped.
		buffer[1] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[0] = (byte) (value & 0xFF);

		write(buffer);
	}

	public void writeMedium(int value) throws IOException {
		byte[] buffer = new byte[3];
		// Three-byte big-endian value: 0x123456 is written as 0x12, 0x34, 0x56, and the int's top
		// byte is discarded.
		buffer[2] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[1] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[0] = (byte) (value & 0xFF);

		write(buffer);
	}

	public void writeInt(int value) throws IOException {
		byte[] buffer = new byte[4];
		buffer[3] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[2] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[1] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[0] = (byte) (value & 0xFF);

		write(buffer);
	}

	public void writeLong(long value) throws IOException {
		byte[] buffer = new byte[8];
		buffer[7] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[6] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[5] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[4] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[3] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[2] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[1] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[0] = (byte) (value & 0xFF);

		write(buffer);
	}

	public void writeShortLE(int value) throws IOException {
		byte[] buffer = new byte[2];
		// Little-endian, so the low byte goes first: 0x1234 is written as 0x34, 0x12.
		buffer[0] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[1] = (byte) (value & 0xFF);

		write(buffer);
	}

	public void writeMediumLE(int value) throws IOException {
		byte[] buffer = new byte[3];
		buffer[0] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[1] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[2] = (byte) (value & 0xFF);

		write(buffer);
	}

	public void writeIntLE(int value) throws IOException {
		byte[] buffer = new byte[4];
		buffer[0] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[1] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[2] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[3] = (byte) (value & 0xFF);

		write(buffer);
	}

	public void writeLongLE(long value) throws IOException {
		byte[] buffer = new byte[8];
		buffer[0] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[1] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[2] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[3] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[4] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[5] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[6] = (byte) (value & 0xFF);
		value >>>= 8;
		buffer[7] = (byte) (value & 0xFF);

		write(buffer);
	}

	public void write(byte[] value) throws IOException {
		try {
			buffer.write(value);
		} catch (IOException e) {
			fail(e);
		}
	}

	public void write(byte[] value, int start, int len) throws IOException {
		try {
			// This catches Exception rather than only IOException, so an out-of-range start or len
			// also reaches the caller as an IOException.
			buffer.write(value, start, len);
		} catch (Exception e) {
			fail(e);
		}
	}

	public void writeAscii(String value) throws IOException {
		write(encode(value, ASCII));
	}

	public void writeUtf16(String value) throws IOException {
		write(encode(value, UTF16LE));
	}
	
	public void writeFloat(float value) throws IOException {
		// ByteBuffer defaults to big-endian order, so x holds the float's IEEE 754 bits with the
		// most significant byte first.
		byte[] x = ByteBuffer.allocate(4).putFloat(value).array();
		write(new byte[] { x[0], x[1], x[2], x[3] });
	}

	public void writeDouble(double value) throws IOException {
		byte[] x = ByteBuffer.allocate(8).putDouble(value).array();
		write(new byte[] { x[0], x[1], x[2], x[3], x[4], x[5], x[6], x[7] });
	}

	public void writeBytes(byte buffer[], int offset, int count) {
		try {
			// The checked IOException is wrapped in UncheckedIOException, so callers of writeBytes
			// need not declare it.
			write(buffer, offset, count);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public byte[] toByteArray() {
		return buffer.toByteArray();
	}

	public void reset() {
		buffer.reset();
	}

	private void fail() throws IOException {
		fail(null);
	}

	private void fail(Exception cause) throws IOException {
		if (cause != null) {
			// Only the message is copied; the cause object is not attached to the new exception.
			throw new IOException(cause.getMessage());
		}

		// This is reached only when no cause is given, as in the no-argument fail.
		throw new IOException(ErrorMessages.writeFailed);
	}

	public static byte[] encode(String str, Charset charSet) throws IOException {
		// A null string gives null rather than an empty array.
		if (str == null)
			return null;

		try {
			// Encoding goes by charset name, and any failure becomes an IOException whose text
			// comes from DecodeException.describe.
			return str.getBytes(charSet.name());
		} catch (Exception cause) {
			throw new IOException(DecodeException.describe(cause));
		}
	}
}
