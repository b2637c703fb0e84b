package EvriRen;

/**
 * DSA public key: the INTEGER y.
 */
class DsaPublicKeyElement extends Asn1Element {
    public DsaPublicKeyElement() {
        tag = 2;
    }
}
