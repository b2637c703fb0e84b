/*
 * Package-private WrapperException subtype that passes a code, a message and an optional cause
 * straight to its superclass.
 */
package EvriRen;

class RecordException extends WrapperException {
    RecordException(int code, String message) {
        super(code, message);
    }
    
    RecordException(Throwable t, int code, String message) {
        super(t, code, message);
    }
}
