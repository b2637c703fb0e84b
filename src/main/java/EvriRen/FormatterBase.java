package EvriRen;

/**
 * The function and formatter base under another name.
 */
public abstract class FormatterBase extends FunctionBase {
}
