package EvriRen;

/**
 * Error of the deflate output stream.
 */
public class DeflateException extends ApiException {
    public DeflateException(int code, String message) {
        super(code, message);
    }
}
