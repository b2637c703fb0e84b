package EvriRen;

/**
 * Receives the log events of a ProtocolClient.
 */
interface ClientEvents {
	void fireLog(String module, int level, String message);

	void fireInfo(int id, String message);

	void fireDebug(int id, String message);
}
