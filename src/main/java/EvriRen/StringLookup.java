/*
 * Looks up string values by name, with a default variant, a list of names and a source.
 */
package EvriRen;

public interface StringLookup {
	public String getValue(String name) throws ExchangeException;

	public String getValueOr(String name, String def) throws ExchangeException;

	public String[] getNames();

	public String getSource();
}
