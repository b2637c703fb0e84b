package EvriRen;

/**
 * Marker interface; it declares no members of its own.
 */
public interface ExchangeMarker extends Command {}
