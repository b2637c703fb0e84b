package EvriRen;

/**
 * Walks a collection one object at a time.
 */
interface ObjectIterator {
	boolean hasNext();

	Object next();
}
