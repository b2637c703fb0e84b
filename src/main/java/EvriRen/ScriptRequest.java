package EvriRen;

/**
 * A request that runs a named script of its session; its inputs are those of InputParameters and
 * the rows a script pushes go to the request's collector.
 */
class ScriptRequest extends InputParameters {
	private final EventSession session;
	private final ResultCollector collector;
	private final ScriptSettings settings;

	ScriptRequest(EventSession session, ResultCollector collector, InputParameters parent, ScriptSettings settings) {
		super(parent);
		this.session = session;
		this.collector = collector;
		this.settings = settings == null ? new ScriptSettings() : settings;
	}

	ScriptSettings getSettings() {
		return settings;
	}

	void execute(String name) throws ExchangeException {
		if (!settings.options.enabled)
			throw new ExchangeException("rsb:disabled", "Scripts are not enabled for this request.");
		ScriptExecutable script = session.scripts.get(name);
		if (script == null)
			throw new ExchangeException("rsb:script", "The script '" + name + "' was not found.");
		script.execute(this);
	}

	@Override
	public void pushRow(ResultRow row) throws ServiceException {
		if (collector == null)
			super.pushRow(row);
		else
			collector.handleResult(row);
	}
}
