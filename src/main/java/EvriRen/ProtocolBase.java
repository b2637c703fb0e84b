package EvriRen;

/**
 * Root of the protocol classes; it carries no state.
 */
class ProtocolBase {
}
