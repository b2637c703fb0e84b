package EvriRen;

/**
 * Base of the default handler; it handles nothing of its own.
 */
class BaseHandler {
}
