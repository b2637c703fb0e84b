package EvriRen;

/**
 * Output buffer of ASN.1 elements (see TlvBuffer).
 */
class Asn1OutputStream extends TlvBuffer {
}
