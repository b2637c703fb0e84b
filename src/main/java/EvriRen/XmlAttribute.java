package EvriRen;

/**
 * An attribute of an XmlElement: its qualified name and its value.
 */
class XmlAttribute {
	private final String name;
	private final String value;

	XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	String getName() {
		return name;
	}

	String getValue() {
		return value;
	}

	String getLocalName() {
		return name.substring(name.indexOf(':') + 1);
	}
}
