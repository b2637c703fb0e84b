package EvriRen;

/**
 * Holds the server context of this process; null while the code runs outside a server.
 */
class ServerContextHolder {
	private static ServerContext context;

	static ServerContext getContext() {
		return context;
	}

	static void setContext(ServerContext value) {
		context = value;
	}
}
