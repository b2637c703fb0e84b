package EvriRen;

/**
 * Writer of primitive tag-length-value elements (see TlvBuffer).
 */
class ValueWriter extends TlvBuffer {
}
