package EvriRen;

import java.util.Arrays;

/**
 * Base of the functions and formatters. A scalar function overrides {@link #evaluate(String[])};
 * a formatter overrides {@link #format} or {@link #evaluate(String, String[])}, and as a function
 * its first argument is the value and the rest its parameters.
 */
public abstract class FunctionBase implements Formatter {

	public String evaluate(String[] args) throws ExchangeException {
		if (args.length < 1) {
			throw ErrorFactory.create(StringUtil.nameOf(this), "You must set the value.");
		}
		return format(args[0], Arrays.copyOfRange(args, 1, args.length));
	}

	public String format(String value, String[] args) throws ExchangeException {
		return evaluate(value, args);
	}

	public String evaluate(String value, String[] args) throws ExchangeException {
		throw ErrorFactory.create(StringUtil.nameOf(this), "Not supported.");
	}
}
