package EvriRen;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes script log lines "operation [level] message" to a text writer; a failed write is dropped.
 */
class LogWriter {
	private final Writer out;

	LogWriter(Writer out) {
		this.out = out;
	}

	void write(String operation, String level, String message) {
		try {
			out.write(operation + " [" + level + "] " + message + System.lineSeparator());
			out.flush();
		} catch (IOException e) {
		}
	}
}
