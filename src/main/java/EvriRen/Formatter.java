package EvriRen;

/**
 * A formatter of a value, {@code [value | name(args)]}, evaluable as a function of that value.
 */
public interface Formatter extends Evaluable {
	String format(String value, String[] args) throws ExchangeException;
}
