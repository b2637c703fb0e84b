package EvriRen;

/**
 * Coded error of the NTLM and PPMd coders; code 130 means more input is needed.
 */
public class NtlmException extends ApiException {
    public NtlmException(int code, String message) {
        super(code, message);
    }

    public NtlmException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }

    /** The printed stack trace of the throwable. */
    public static String stackTraceOf(Throwable t) {
        return StringUtils.getStackTrace(t);
    }
}
