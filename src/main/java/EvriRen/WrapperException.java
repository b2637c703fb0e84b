package EvriRen;

/**
 * Error raised by a wrapped engine, such as the deflate coder.
 */
public class WrapperException extends ApiException {
    public WrapperException(int code, String message) {
        super(code, message);
    }

    public WrapperException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }
}
