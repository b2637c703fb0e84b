package EvriRen;

/**
 * Marker for an EWS contract part; it declares no members.
 */
public interface ExchangeResponse {
}
