package EvriRen;

/**
 * A cloneable entry; see CloneableObject.
 */
public abstract class CloneableEntry extends CloneableObject {
}
