package EvriRen;

/**
 * BER element read and written through AsnBuffer cursors (see EncodedElement).
 */
class ConstructedCodec extends EncodedElement {
}
