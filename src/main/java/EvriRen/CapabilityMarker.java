package EvriRen;

/**
 * Marker interface.
 */
public interface CapabilityMarker
{
}
