package EvriRen;

/**
 * Root of the service listener interfaces.
 */
public interface ServiceListener {
}
