package EvriRen;

/**
 * A key and a value kept together.
 */
public class Pair {
	final Object key;
	final Object value;

	public Pair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}
}
