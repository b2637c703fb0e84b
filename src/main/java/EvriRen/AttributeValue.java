package EvriRen;

/**
 * AttributeValue ::= ANY, kept as its raw content (see EncodedElement).
 */
class AttributeValue extends EncodedElement {
}
