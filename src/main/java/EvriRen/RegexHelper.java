package EvriRen;

import java.util.regex.Pattern;

class RegexHelper {
	// -- Constructor
	public RegexHelper(String expression) {
		this(expression, 0);
	}

	// -- Constructor
	public RegexHelper(String expression, int options) {
		// Bits 1 and 2 exclude each other: options 3 gives DOTALL only. Bit 4 adds
		// CASE_INSENSITIVE, so 5 gives DOTALL and CASE_INSENSITIVE.
		flags = 0;

		// Handle differently bases on options
		if ((options & 1) == 1) {
			// Option 1 maps to the DOTALL flag
			flags |= Pattern.DOTALL;
		} else if ((options & 2) == 2) {
			// Multiline (MULTILINE) and directly maps to the
			// MULTILINE flag
			flags |= Pattern.MULTILINE;
		}

		if ((options & 4) == 4) {
			// Option 4 maps to the CASE_INSENSITIVE flag
			flags |= Pattern.CASE_INSENSITIVE;
		}

		// Compile the regular expression...
		pattern = Pattern.compile(expression, flags);
	}

	public boolean matches(String str) {
		// The whole string must match, with the options' flags
		return pattern.matcher(str).matches();
	}

	public RegexMatch matcher(String str) {
		// Use the matcher to create a matching object
		return new RegexMatch(str, pattern.matcher(str));
	}

	/**
	 * Uses no options. When nothing matches, the input string is returned unchanged.
	 */
	public static String replace(String str, String regex, String replace) {
		RegexHelper re = new RegexHelper(regex, 0);
		RegexMatch matcher = re.matcher(str);
		if (!matcher.isMatch()) {
			return str;
		} else {
			return matcher.replace(replace);
		}
	}

	// member variables
	private int flags = 0;

	private Pattern pattern = null;
}
