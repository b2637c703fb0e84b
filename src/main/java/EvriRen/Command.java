package EvriRen;

/**
 * Marker for a command object; it declares no members.
 */
public interface Command {
}
