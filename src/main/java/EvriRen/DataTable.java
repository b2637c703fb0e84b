package EvriRen;

import java.util.Vector;

/**
 * A named table of text rows (the input, output or result of an adapter request).
 */
class DataTable {
	final String name;
	final Vector<String[]> rows = new Vector<String[]>();

	DataTable(String name) {
		this.name = name;
	}
}
