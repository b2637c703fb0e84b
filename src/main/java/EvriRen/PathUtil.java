package EvriRen;

/**
 * Name matching and hex parsing for the escaped name/value options; see ByteArrays.
 */
class PathUtil extends ByteArrays {
	static boolean matchesPath(String name, String other) {
		return matchesName(name, other);
	}
}
