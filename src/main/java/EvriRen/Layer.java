package EvriRen;

/**
 * Root of the layer classes; it carries no state.
 */
public abstract class Layer {
}
