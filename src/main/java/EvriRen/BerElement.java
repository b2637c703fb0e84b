package EvriRen;

/**
 * BER element whose content hook is decodeContent (see TlvCodec).
 */
class BerElement extends TlvCodec {

    public void encode(ByteEncoder out) throws CodecException {
        super.encode(out);
    }

    @Override
    protected int decodeValue(byte[] b, int off) {
        return decodeContent(b, off);
    }

    protected int decodeContent(byte[] b, int off) {
        return super.decodeValue(b, off);
    }
}
