package EvriRen;

/**
 * A protocol or format error with a numeric code (0 when none is given).
 */
public class ProtocolException extends ApiException {

	public ProtocolException(String message) {
		this(0, message);
	}

	public ProtocolException(int code, String message) {
		super(code, message);
	}
}
