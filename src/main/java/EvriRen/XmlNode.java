package EvriRen;

import java.util.Vector;

/**
 * An element as XmlAttributeReader parses it: also the namespace declarations in scope and the
 * source offsets of its inner text.
 */
class XmlNode extends XmlElement {
	Vector namespaces = new Vector();
	int start;
	int end;

	XmlNode(String qualifiedName, String namespaceUri) {
		super(qualifiedName, namespaceUri);
	}

	XmlNode firstChild() {
		return (XmlNode) getFirstChild();
	}

	XmlNode nextSibling() {
		return (XmlNode) getNextSibling();
	}
}
