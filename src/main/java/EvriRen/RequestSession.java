package EvriRen;

import java.io.Writer;
import java.util.Hashtable;
import java.util.Stack;

/**
 * One script request being answered: its result document, its state and the response writer.
 */
class RequestSession {
	final State state = new State();
	final Writer response;
	private final DataNode document;

	RequestSession(DataNode document, Writer response) {
		this.document = document;
		this.response = response;
	}

	DataNode getDocument() {
		return document;
	}

	/** The open operation scopes, the known operations by name, and the JSONP callback name. */
	static class State {
		final Stack scopes = new Stack();
		final Hashtable operations = new Hashtable();
		String callback = "";
	}
}
