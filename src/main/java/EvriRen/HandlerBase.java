package EvriRen;

/**
 * Base of the default handler adapters; it handles nothing of its own.
 */
class HandlerBase {
}
