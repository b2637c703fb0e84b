/*
 * Exposes three log channels, info, error and warning, as a script scope named _log, with names
 * matched case-insensitively. Setting a channel stores the message and sends it to the context's
 * log writer, tagged with the current operation's name. Reading a channel returns the last message
 * stored there.
 */
package EvriRen;

import java.util.Vector;

class LogScope extends BaseScope {
	public static String LOG_SCOPE = "_log";
	
	LogWriter writer = null;
	
	ScriptContext context = null;
	
	// -- Constructor
	public LogScope(ScriptContext context) {
		this.scopeName = LOG_SCOPE;
		this.context = context;
	}

	@Override
	public Scope getChild(String name, boolean context) {
		// Every child lookup returns this same scope, so nested names resolve to the same three
		// values.
		return this;
	}

	@Override
	public String getValue(String v, boolean context) {
		String name = v.toLowerCase();
		if (name.equals("info")) {
			return infoMessage;
		} else if (name.equals("error")) {
			return errorMessage;
		} else if (name.equals("warning")) {
			return warningMessage;
		}
		return null;
	}
	
	@Override
	public void setValue(String v, String value) {
		String name = v.toLowerCase();
		
		// Initialize the event reciever...
		if (writer == null) {
			writer = context.logWriter;
		}
		
		if (writer != null) {
			if (name.equals("info")) {
				this.infoMessage = value;
				writer.write(context.operation.name, "info", value);
			} else if (name.equals("error")) {
				this.errorMessage = value;
				writer.write(context.operation.name, "error", value);
			} else if (name.equals("warning")) {
				this.warningMessage = value;
				writer.write(context.operation.name, "warning", value);
			}
		}
	}
	
	@Override
	public Vector getNames(String filter, boolean context) {
		Vector v = new Vector();
		v.add("error");
		v.add("info");
		v.add("warning");
		return v;
	}
	
	String infoMessage = "";
	String errorMessage = "";
	String warningMessage = "";
}
