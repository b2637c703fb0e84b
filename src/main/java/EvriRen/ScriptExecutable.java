package EvriRen;

/**
 * Something the script engine can run for a request.
 */
interface ScriptExecutable {
	void execute(ScriptRequest request) throws ExchangeException;
}
