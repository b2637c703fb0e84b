package EvriRen;

/**
 * Element of a sequence (see AsnElement).
 */
class AsnField extends AsnElement {
}
