package EvriRen;

/**
 * The data of an event as the input of the script that handles it.
 */
class EventInput {
	final EventMessage message;

	EventInput(EventMessage message) {
		this.message = message;
	}
}
