package EvriRen;

import java.util.LinkedHashMap;

/**
 * The named values an event carries.
 */
class EventMessage {
	final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	void set(String name, String value) {
		values.put(name, value);
	}
}
