package EvriRen;

/**
 * Primitive codec with tag 0x02 (INTEGER).
 */
class FixedValueCodec extends PrimitiveCodec {

    public FixedValueCodec() {
        tag = 0x02;
    }

    // for outbound codec
    @Override
    public void encode(ValueWriter outbound) throws WrapperException {
        outbound.write(value, tag);
    }
}
