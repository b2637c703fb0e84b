package EvriRen;

/**
 * Output buffer of encoded elements (see TlvBuffer).
 */
class ByteEncoder extends TlvBuffer {
}
