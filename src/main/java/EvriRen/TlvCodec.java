package EvriRen;

/**
 * BER element whose public decode is the entry and decodeValue the content hook (see
 * EncodedElement). Used as is, it is a primitive or raw element.
 */
class TlvCodec extends EncodedElement {

    public void encode(TlvBuffer out) throws CodecException {
        out.write(value, tag);
    }

    @Override
    public int decode(byte[] b, int off) throws CodecException {
        off = header(b, off);
        return headerDone ? decodeValue(b, off) : off;
    }

    protected int decodeValue(byte[] b, int off) {
        return super.decode(b, off);
    }
}
