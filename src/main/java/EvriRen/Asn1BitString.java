package EvriRen;

/**
 * ASN.1 BIT STRING; value is the raw content, starting with the count of unused bits.
 */
class Asn1BitString extends Asn1Element {
    public Asn1BitString() {
        tag = 3;
    }
}
