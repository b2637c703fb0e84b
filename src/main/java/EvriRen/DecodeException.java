package EvriRen;

/**
 * Error while decoding a packet.
 */
public class DecodeException extends ApiException {
    public DecodeException(int code, String message) {
        super(code, message);
    }

    /**
     * The text of a cause: its message, or its class name when it has none.
     */
    static String describe(Exception cause) {
        String msg = cause.getMessage();
        return msg != null ? msg : cause.getClass().getName();
    }
}
