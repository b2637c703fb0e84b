package EvriRen;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Text kept as bytes in a chosen encoding (UTF-8 by default).
 */
class ByteBuffer2 {
	private Charset charset = Charset.forName("UTF-8");
	private byte[] data = new byte[0];

	void setEncoding(String name) {
		charset = Charset.forName(name);
	}

	void setText(String text) {
		data = text == null ? new byte[0] : text.getBytes(charset);
	}

	String getText() {
		return new String(data, charset);
	}

	/** The bytes from start up to, not including, end. */
	byte[] getBytes(int start, int end) {
		if (end > data.length)
			throw new IndexOutOfBoundsException("end " + end + " > length " + data.length);
		return Arrays.copyOfRange(data, start, end);
	}

	int length() {
		return data.length;
	}
}
