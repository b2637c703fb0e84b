/*
 * Declares a logging sink for events, entries, warnings, errors, per-user session details and raw
 * records, plus setters for level, mode, names, properties and per-user flags. Severity, mode and
 * flag meanings are left to the implementation.
 */
package EvriRen;

public interface ExchangeLogger {
	public void logEvent(final int severity, final String message);
	public void logEntry(final String domain, final int severity, final String message);
	public void logDetails(final String user, final String session, final String service, final String cmd, final String notes, final String detail);
	public void logWarning(final int severity, final String message);
	public void setLevel(final int level);
	public void logError(final int severity, final String message);
	public void setProperty(final String propName, final String value);
	public void setFlags(final String user, final boolean[] flags);
	public void setName(final String propName, final String value);
	public void logSession(final String user, final String session, final String service, final String query, final String details, final boolean success);
	/**
	 * Takes a byte image together with the user, session and service it is filed under.
	 */
	public void writeRecord(final byte[] image, final String user, final String session, final String service, final boolean[] flags);
	public void flush(final String user);
	public void setMode(final int mode);
	public void logEntryAt(final String domain, final int mode, final String message);
	public void writeBlock(final int type, final long offset, final int length, final byte[] data);
}
