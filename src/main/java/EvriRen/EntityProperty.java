package EvriRen;

/**
 * One property of an OData entry: its slash-separated name, type, null flag, value, the raw text
 * of its attributes and its URI.
 */
class EntityProperty {
	private String name = "";
	private String type = "";
	private boolean isNull;
	private String value = "";
	private String attributes = "";
	private String uri = "";

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	String getType() {
		return type;
	}

	void setType(String type) {
		this.type = type;
	}

	boolean isNull() {
		return isNull;
	}

	void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	String getValue() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}

	void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	void setUri(String uri) {
		this.uri = uri;
	}
}
