package EvriRen;

/**
 * Error of a tag-length-value codec.
 */
public class CodecException extends ApiException {
    public CodecException(int code, String message) {
        super(code, message);
    }
}
