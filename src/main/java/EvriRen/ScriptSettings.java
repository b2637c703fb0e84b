package EvriRen;

/**
 * The settings of a script request.
 */
class ScriptSettings {
	public final Options options = new Options();

	/** options.enabled must be set before the request may run a script. */
	static class Options {
		public boolean enabled;
	}
}
