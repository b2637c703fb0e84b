package EvriRen;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The named text attributes of an HTTP session; setting null removes one.
 */
class HttpAttributes {
	private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	String get(String name) {
		return values.get(name);
	}

	void set(String name, String value) {
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}

	String[] getNames() {
		return values.keySet().toArray(new String[0]);
	}
}
