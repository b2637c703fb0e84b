package EvriRen;

/**
 * A formatter that overrides no step of its base.
 */
class TextFormatter extends FunctionBase {
}
