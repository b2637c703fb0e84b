package EvriRen;

/**
 * Root of the wrapper classes; it carries no state.
 */
class BaseWrapper {
}
