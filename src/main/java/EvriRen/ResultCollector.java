package EvriRen;

import java.util.Vector;

/**
 * Receives the rows of a script request: buffered, they are kept for getResults; otherwise they
 * pass on to the next handler, if any.
 */
class ResultCollector implements ResultHandler {
	private final ResultHandler next;
	private final Vector results = new Vector();
	private boolean buffered;

	ResultCollector(ResultHandler next) {
		this.next = next;
	}

	void setBuffered(boolean value) {
		buffered = value;
	}

	Vector getResults() {
		return results;
	}

	public void handleResult(ResultRow row) throws ServiceException {
		if (buffered)
			results.add(row);
		else if (next != null)
			next.handleResult(row);
	}
}
