package EvriRen;

import java.util.Vector;

/**
 * Base of the Atom entry objects: the entry element and its content type (3: the properties are
 * inside content), with its fields read and set by slash paths of local names ("author/name");
 * "path@attr" reads an attribute.
 */
abstract class AtomBase {
	protected XmlElement entryNode;
	private int contentType;

	AtomBase() {
	}

	AtomBase(XmlElement contextNode, XmlElement entryNode, int contentType, String serviceUrl) {
		this.entryNode = entryNode;
		this.contentType = contentType;
	}

	int getContentType() {
		return contentType;
	}

	/** Parses the entry's XML text as the new entry element. */
	public void setSource(String value) {
		XmlAttributeReader reader = new XmlAttributeReader(this, new Object());
		reader.parse(value, true);
		entryNode = reader.root;
	}

	/** Sets the text of the element at the path, making the missing elements. */
	public void setNodeValue(String xPath, String value) {
		XmlElement node = entryNode;
		String prefix = node.getQualifiedName().substring(0, node.getQualifiedName().indexOf(':') + 1);
		for (String step : ParamUtil.split(xPath, "/")) {
			XmlElement child = node.getChild(step);
			if (child == null) {
				child = new XmlElement(prefix + step, entryNode.getNamespaceUri());
				node.addChild(child);
			}
			node = child;
		}
		node.setText(value);
	}

	/** The text (or "@attr" attribute) at the path, or "" when it is missing. */
	private String getNodeValue(String xPath) {
		int at = xPath.indexOf('@');
		XmlElement node = entryNode;
		for (String step : ParamUtil.split(at < 0 ? xPath : xPath.substring(0, at), "/"))
			node = node == null ? null : node.getChild(step);
		if (node == null)
			return "";
		if (at < 0)
			return node.getText();
		XmlAttribute attribute = findAttribute(node.attributes, xPath.substring(at + 1));
		return attribute == null ? "" : attribute.getValue();
	}

	String getAuthorName() {
		return getNodeValue("author/name");
	}

	String getAuthorEmail() {
		return getNodeValue("author/email");
	}

	void setAuthorName(String value) {
		setNodeValue("author/name", value);
	}

	void setAuthorEmail(String value) {
		setNodeValue("author/email", value);
	}

	String getId() {
		return getNodeValue("id");
	}

	String getTitle() {
		return getNodeValue("title");
	}

	String getSummary() {
		return getNodeValue("summary");
	}

	String getCategory() {
		return getNodeValue("category@term");
	}

	/** The attribute of this local name, whatever its prefix, or null. */
	XmlAttribute findAttribute(Vector attrs, String name) {
		for (Object a : attrs)
			if (((XmlAttribute) a).getLocalName().equals(name))
				return (XmlAttribute) a;
		return null;
	}
}
