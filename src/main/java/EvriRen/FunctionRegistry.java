package EvriRen;

import java.time.Instant;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The functions that SQL calls by name in select lists and WHERE conditions: the scalar functions,
 * and the formatters as functions of their value ({@code FLOOR(x)}, {@code IFMATCHES(x, pattern)}).
 */
public class FunctionRegistry {
	private static final Hashtable<String, Evaluable> FUNCTIONS = new Hashtable<String, Evaluable>();

	static {
		FUNCTIONS.put("DATEDIFF", new DateDiffFunction());
		FUNCTIONS.put("PI", new PiFunction());
		FUNCTIONS.put("TRIM", new TrimFunction());
		FUNCTIONS.put("JSON_EXTRACT", new JsonExtractFunction());
		FUNCTIONS.put("FLOOR", new FloorFunction());
		FUNCTIONS.put("SQRT", new SqrtFunction());
		FUNCTIONS.put("DIREXISTS", new DirExistsFunction());
		FUNCTIONS.put("IFMATCHES", new IfMatchesFormatter());
		FUNCTIONS.put("MD5HASH", new Md5HashFormatter());
	}

	/**
	 * Calls the function of this name (any case) with the arguments as text; a date is given as
	 * ISO-8601 UTC text.
	 */
	public static Object evaluate(String name, Object[] args) throws Exception {
		Evaluable function = FUNCTIONS.get(name.toUpperCase(Locale.ROOT));
		if (function == null) {
			throw ErrorFactory.create("FunctionRegistry", "The function [{0}] is not known.", name);
		}
		String[] text = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			text[i] = args[i] instanceof Date ? Instant.ofEpochMilli(((Date) args[i]).getTime()).toString()
					: args[i] == null ? null : args[i].toString();
		}
		return function.evaluate(text);
	}
}
