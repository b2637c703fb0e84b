package EvriRen;

/**
 * BER element written through writeTo, with decodeElements as its content hook (see TlvCodec).
 */
class AsnElement extends TlvCodec {

    /**
     * Output buffer whose writeHeader wraps the content under a tag.
     */
    static class ByteWriter extends TlvBuffer {
        public void writeHeader(int tag) {
            wrap(tag);
        }
    }

    public void writeTo(ByteWriter out) {
        encode(out);
    }

    @Override
    protected int decodeValue(byte[] b, int off) {
        return decodeElements(b, off);
    }

    protected int decodeElements(byte[] b, int off) {
        return super.decodeValue(b, off);
    }
}
