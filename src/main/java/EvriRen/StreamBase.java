package EvriRen;

/**
 * Base of streams that are finished once and then complete.
 */
class StreamBase {
    boolean markSupported = true;
    boolean completed;

    /**
     * Hook run when the stream is finished.
     */
    protected void finish() {
    }

    void complete() {
        completed = true;
    }
}
