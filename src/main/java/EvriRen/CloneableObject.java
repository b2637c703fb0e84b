package EvriRen;

/**
 * Base of the value classes that can be copied with clone().
 */
public abstract class CloneableObject implements Cloneable {
}
