package EvriRen;

/**
 * Element of a two-part sequence (see TaggedCodec).
 */
class ElcAdapter extends TaggedCodec {
}
