package EvriRen;

/**
 * Builds error messages and exceptions from a text with {0}, {1} ... placeholders.
 */
public class ErrorFactory {

	public static ExchangeException create(String source, String fmt, Object... args) {
		return new ExchangeException(source, format(fmt, args));
	}

	public static String format(String fmt, Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		return StringUtils.format(fmt, values);
	}
}
