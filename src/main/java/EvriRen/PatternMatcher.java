package EvriRen;

import java.util.regex.Pattern;

/**
 * Tests a value against a pattern: a Java regular expression that must match the whole value.
 */
public class PatternMatcher {

	public static boolean matches(String value, String pattern) {
		return value != null && Pattern.compile(pattern).matcher(value).matches();
	}
}
