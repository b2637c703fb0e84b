package EvriRen;

/**
 * Primitive ASN.1 element (see Asn1Element).
 */
class Asn1Primitive extends Asn1Element {
}
