/*
 * Decodes the SEQUENCE of two INTEGERs that holds an RSA public key, reading the modulus and then
 * the exponent in order and stopping once either fails to parse.
 */
package EvriRen;

/**
 * RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }.
 */
class RsaPublicKeyElement extends Asn1Element {
    Asn1Element modulus = new Asn1Element();
    Asn1Element publicExponent = new Asn1Element();

    public RsaPublicKeyElement() {
        tag = 0x30;
        // Tag 2 is INTEGER; 0x30 is the constructed SEQUENCE.
        modulus.tag = 2;
        publicExponent.tag = 2;
    }

    @Override
    protected int decodeContent(byte[] b, int off) {
        off = modulus.decode(b, off);
        if (!modulus.parsed) {
            return off;
        }
        off = publicExponent.decode(b, off);
        if (!publicExponent.parsed) {
            return off;
        }
        return endDecode(b, off);
    }
}
