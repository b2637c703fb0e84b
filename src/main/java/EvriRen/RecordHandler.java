package EvriRen;

/**
 * BER element whose tag is the handler type, with readRecord as content hook and readTrailer as
 * its end (see TlvCodec).
 */
class RecordHandler extends TlvCodec {
    int handlerType;

    public void encode(RecordBuffer out) throws ProtocolException {
        out.write(value, tag);
    }

    @Override
    public int decode(byte[] b, int off) {
        if (handlerType != 0) {
            tag = handlerType;
        }
        return super.decode(b, off);
    }

    @Override
    protected int decodeValue(byte[] b, int off) {
        return readRecord(b, off);
    }

    protected int readRecord(byte[] b, int off) {
        return super.decodeValue(b, off);
    }

    int readTrailer(byte[] b, int off) {
        return finishDecode(b, off);
    }
}
