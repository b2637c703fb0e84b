package EvriRen;

/**
 * A namespace declaration: its URI and its prefix ("" for the default namespace).
 */
class XmlNamespace {
	private final String uri;
	private final String prefix;

	XmlNamespace(String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix == null ? "" : prefix;
	}

	String getUri() {
		return uri;
	}

	String getPrefix() {
		return prefix;
	}
}
