/*
 * Forwards each hasNext and next call unchanged to the wrapped java.util.Iterator, adding no
 * checks or state.
 */
package EvriRen;

import java.util.Iterator;

/**
 * An ObjectIterator over a java.util.Iterator.
 */
class IteratorAdapter implements ObjectIterator {
	private final Iterator iterator;

	IteratorAdapter(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Object next() {
		return iterator.next();
	}
}
