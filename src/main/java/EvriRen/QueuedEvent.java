package EvriRen;

/**
 * An event waiting to run: the script to run, its type, its data and who gets the result.
 */
class QueuedEvent {
	final String name;
	final String type;
	final EventMessage data;
	final EventCallback callback;

	QueuedEvent(String name, String type, EventMessage data, EventCallback callback) {
		this.name = name;
		this.type = type;
		this.data = data;
		this.callback = callback;
	}
}
