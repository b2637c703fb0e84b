package EvriRen;

/**
 * Output buffer of records; setType wraps the content under the record type.
 */
class RecordBuffer extends TlvBuffer {
    public void setType(int type) {
        wrap(type);
    }
}
