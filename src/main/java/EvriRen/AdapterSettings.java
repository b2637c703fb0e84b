package EvriRen;

/**
 * The settings of an adapter; mode "debug" turns on the table log.
 */
class AdapterSettings {
	public String mode;
}
