package EvriRen;

/**
 * Element of a two-part sequence (see TaggedCodec).
 */
class ElementCodec extends TaggedCodec {
}
