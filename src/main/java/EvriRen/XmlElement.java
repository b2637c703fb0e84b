package EvriRen;

import java.util.Vector;

/**
 * An element of a parsed XML tree: its names, namespace, attributes (xmlns declarations left out),
 * text and child elements, and the script object bound to it.
 */
class XmlElement {
	final Vector attributes = new Vector();
	Object boundObject;

	private final String qualifiedName;
	private String namespaceUri;
	private final StringBuilder text = new StringBuilder();
	private final Vector<XmlElement> children = new Vector<XmlElement>();
	private XmlElement parent;

	XmlElement(String qualifiedName, String namespaceUri) {
		this.qualifiedName = qualifiedName;
		this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
	}

	void addChild(XmlElement child) {
		child.parent = this;
		children.add(child);
	}

	XmlElement getParent() {
		return parent;
	}

	XmlElement getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	XmlElement getNextSibling() {
		if (parent == null)
			return null;
		int i = parent.children.indexOf(this) + 1;
		return i < parent.children.size() ? parent.children.get(i) : null;
	}

	/** The first child element with this local name, or null. */
	XmlElement getChild(String localName) {
		for (XmlElement child : children)
			if (child.getLocalName().equals(localName))
				return child;
		return null;
	}

	int getChildCount() {
		return children.size();
	}

	String getQualifiedName() {
		return qualifiedName;
	}

	String getLocalName() {
		return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
	}

	String getNamespaceUri() {
		return namespaceUri;
	}

	void setNamespaceUri(String uri) {
		namespaceUri = uri;
	}

	/** The element's own character data. */
	String getText() {
		return text.toString();
	}

	void setText(String value) {
		text.setLength(0);
		text.append(value == null ? "" : value);
	}

	void appendText(String value) {
		text.append(value);
	}
}
