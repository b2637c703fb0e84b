package EvriRen;

/**
 * Cursor over BER bytes under the names of the ASN.1 elements (see AsnBuffer).
 */
class Asn1Buffer extends AsnBuffer {

    /**
     * Makes the written bytes readable from their start.
     */
    public void flip() {
        pos = start;
    }

    public void write(byte[] src, int start, int end, int length) {
        append(src, start, length, end);
    }

    public Asn1Buffer readChild() {
        return (Asn1Buffer) openNested();
    }

    public void skipRest() {
        closeNested();
    }

    @Override
    protected AsnBuffer newView() {
        return new Asn1Buffer();
    }
}
