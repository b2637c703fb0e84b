package EvriRen;

/**
 * Name filters: "*" stands for any run of characters and "?" for one; case is ignored.
 */
class FilterUtils {
	static boolean matches(String name, String filter) {
		return matches(name.toLowerCase(), 0, filter.toLowerCase(), 0);
	}

	private static boolean matches(String name, int n, String filter, int f) {
		if (f == filter.length())
			return n == name.length();
		char c = filter.charAt(f);
		if (c == '*')
			return matches(name, n, filter, f + 1) || (n < name.length() && matches(name, n + 1, filter, f));
		return n < name.length() && (c == '?' || c == name.charAt(n)) && matches(name, n + 1, filter, f + 1);
	}
}
