package EvriRen;

/**
 * Writes the result of a script request: a header, one record per item, a footer, or an error.
 */
interface ResultWriter {
	void writeHeader(RequestSession session) throws ExchangeException;

	void writeRecord(RequestSession session, DataNode node) throws ExchangeException;

	void writeFooter(RequestSession session) throws ExchangeException;

	void writeError(RequestSession session, ExchangeException error) throws ExchangeException;
}
