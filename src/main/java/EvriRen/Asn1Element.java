package EvriRen;

/**
 * ASN.1 element with decodeContent as content hook and endDecode as its end (see TlvCodec); it also
 * reads and writes Asn1Buffer cursors (see EncodedElement).
 */
class Asn1Element extends TlvCodec {

    public void encode(Asn1OutputStream out) throws ProtocolException {
        super.encode(out);
    }

    @Override
    protected int decodeValue(byte[] b, int off) {
        return decodeContent(b, off);
    }

    protected int decodeContent(byte[] b, int off) {
        return super.decodeValue(b, off);
    }

    int endDecode(byte[] b, int off) {
        return finishDecode(b, off);
    }

    public void encode(Asn1Buffer out) throws NtlmException {
        super.encode(out);
    }

    public void decode(Asn1Buffer in) throws NtlmException {
        super.decode(in);
    }

    void readHeader(Asn1Buffer in) {
        decodeHeader(in);
    }
}
