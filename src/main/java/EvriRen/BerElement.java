package EvriRen;

/**
 * The ASN.1 element (see Asn1Element) written to a ByteEncoder.
 */
class BerElement extends Asn1Element {

    public void encode(ByteEncoder out) throws CodecException {
        super.encode(out);
    }
}
