package EvriRen;

/**
 * A result built by a ResultFactory from one metadata row.
 */
class Result {
}
