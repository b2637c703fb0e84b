package EvriRen;

/**
 * A protocol or format error with a numeric code (0 when none is given).
 */
public class ProtocolException extends RuntimeException {
	private final int code;

	public ProtocolException(String message) {
		this(0, message);
	}

	public ProtocolException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
