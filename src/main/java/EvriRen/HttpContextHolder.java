package EvriRen;

/**
 * The HTTP context of the request the current thread serves; null outside a request.
 */
class HttpContextHolder {
	private static final ThreadLocal<HttpContext> CURRENT = new ThreadLocal<HttpContext>();

	static HttpContext current() {
		return CURRENT.get();
	}

	static void set(HttpContext context) {
		CURRENT.set(context);
	}
}
