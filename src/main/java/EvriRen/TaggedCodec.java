package EvriRen;

/**
 * BER element written to a DerBuffer (see TlvCodec).
 */
class TaggedCodec extends TlvCodec {

    public void encode(DerBuffer out) throws ProtocolException {
        super.encode(out);
    }
}
