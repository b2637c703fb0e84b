package EvriRen;

/**
 * A function that SQL calls by name with its arguments as text: the scalar functions and the
 * formatters, which take their value as the first argument.
 */
public interface Evaluable {
	String evaluate(String[] args) throws ExchangeException;
}
