package EvriRen;

/**
 * Base of the default resolver adapter; it resolves nothing of its own.
 */
class ResolverBase {
}
