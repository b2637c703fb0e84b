package EvriRen;

/**
 * The HTTP context of the request being served, with its session attributes.
 */
class HttpContext {
	private final HttpAttributes attributes = new HttpAttributes();

	HttpAttributes getAttributes() {
		return attributes;
	}
}
