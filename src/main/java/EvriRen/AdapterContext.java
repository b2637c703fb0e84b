package EvriRen;

import java.io.IOException;
import java.io.Writer;

/**
 * The state of one adapter request: its settings, its input, output and result tables, and the
 * writer its log goes to.
 */
class AdapterContext {
	final AdapterSettings settings = new AdapterSettings();
	private final DataTable input = new DataTable("input");
	private final DataTable output = new DataTable("output");
	private final DataTable result = new DataTable("result");
	private final Writer log;

	AdapterContext(Writer log) {
		this.log = log;
	}

	DataTable getInputTable() {
		return input;
	}

	DataTable getOutputTable() {
		return output;
	}

	DataTable getResultTable() {
		return result;
	}

	/** Writes the table's name and then one tab-separated line per row. */
	void logTable(DataTable table) throws ExchangeException {
		try {
			log.write(table.name + " (" + table.rows.size() + " rows)" + System.lineSeparator());
			for (String[] row : table.rows)
				log.write(String.join("\t", row) + System.lineSeparator());
			log.flush();
		} catch (IOException e) {
			throw new ExchangeException("logtable", e.getMessage());
		}
	}
}
