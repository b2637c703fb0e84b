package EvriRen;

/**
 * Output buffer of BER elements (see TlvBuffer).
 */
class BerBuffer extends TlvBuffer {
}
