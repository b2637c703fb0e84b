/*
 * Declares a TextFormatter subclass that adds no members of its own.
 */
package EvriRen;

class EmptyFormatter extends TextFormatter {

}
