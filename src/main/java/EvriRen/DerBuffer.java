package EvriRen;

/**
 * Output buffer of DER elements (see TlvBuffer).
 */
class DerBuffer extends TlvBuffer {
}
