package EvriRen;

/**
 * Error in an encoded protocol element, such as a bad tag or a bad checksum.
 */
public class ProtocolException extends ApiException {
    public ProtocolException(int code, String message) {
        super(code, message);
    }
}
