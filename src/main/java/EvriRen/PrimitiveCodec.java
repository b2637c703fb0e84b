package EvriRen;

/**
 * Primitive BER element written to a ValueWriter (see TlvCodec).
 */
class PrimitiveCodec extends TlvCodec {

    public void encode(ValueWriter out) throws WrapperException {
        super.encode(out);
    }
}
