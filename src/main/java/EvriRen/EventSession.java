package EvriRen;

import java.util.Hashtable;
import java.util.Map;

/**
 * A script session that runs events: its scripts by name, and its script context, null until the
 * session is started.
 */
class EventSession {
	final Hashtable<String, ScriptExecutable> scripts = new Hashtable<String, ScriptExecutable>();
	volatile ScriptContext context;

	ScriptContext getContext() {
		return context;
	}

	/** A request of this session whose rows go to the collector; inputs fall back to the parent's. */
	InputParameters createRequest(ResultCollector collector, InputParameters parent, ScriptSettings settings) {
		return new ScriptRequest(this, collector, parent, settings);
	}

	/** Sets each value of the event as an input of the request. */
	void bind(InputParameters request, EventInput input) {
		for (Map.Entry<String, String> e : input.message.values.entrySet())
			request.set(e.getKey(), e.getValue());
	}
}
