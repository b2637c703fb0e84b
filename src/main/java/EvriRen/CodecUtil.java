package EvriRen;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text to bytes (UTF-8) and Base64 encoding.
 */
class CodecUtil {
	static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static String toText(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	/** Base64; with wrap, in MIME lines of 76 characters. */
	static byte[] encode(byte[] data, boolean wrap) {
		return (wrap ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
	}
}
