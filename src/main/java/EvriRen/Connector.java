package EvriRen;

/**
 * A connector instance and the context it was loaded from.
 */
class Connector {
	private final ConnectorContext context;

	Connector(ConnectorContext context) {
		this.context = context;
	}

	Object getContext() {
		return context;
	}
}
