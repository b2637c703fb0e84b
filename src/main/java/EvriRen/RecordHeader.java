package EvriRen;

/**
 * Part of a record (see RecordHandler).
 */
class RecordHeader extends RecordHandler {

    void write(RecordBuffer out) {
        encode(out);
    }

    int read(byte[] b, int off) {
        return decode(b, off);
    }
}
