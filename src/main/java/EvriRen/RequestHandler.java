package EvriRen;

/**
 * A hook run for each adapter request.
 */
interface RequestHandler {
}
