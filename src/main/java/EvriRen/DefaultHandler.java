/*
 * Declares a package-private subclass of BaseHandler that adds and overrides nothing.
 */
package EvriRen;

class DefaultHandler extends BaseHandler {
}
