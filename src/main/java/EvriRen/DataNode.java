package EvriRen;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An item of a script result: named values in the order set, read without regard to case (a name
 * may carry "@attr", as in "prov:col@type"), attributes and child items.
 */
class DataNode {
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Vector children = new Vector();

	void setValue(String name, String value) {
		values.put(name, value);
	}

	void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	String getValue(String name) {
		for (Map.Entry<String, String> e : values.entrySet())
			if (e.getKey().equalsIgnoreCase(name))
				return e.getValue();
		return null;
	}

	String getAttribute(String name, boolean inherit) {
		return attributes.get(name);
	}

	Vector getChildren() {
		return children;
	}

	/** The value names matching the filter ("*" wildcards; null for all). */
	Vector getNames(String filter, boolean inherit) {
		Vector names = new Vector();
		for (String name : values.keySet())
			if (filter == null || FilterUtils.matches(name, filter))
				names.add(name);
		return names;
	}

	Vector select(String filter) {
		return getNames(filter, false);
	}
}
