package EvriRen;

/**
 * Name filters in which "*" stands for any text; case is ignored.
 */
class FilterUtils {
	static boolean matches(String name, String filter) {
		return StringUtils.matchesWildcard(name.toLowerCase(), filter.toLowerCase());
	}
}
