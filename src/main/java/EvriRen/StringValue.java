/*
 * A constant string expression: evaluate ignores the context and returns the stored text
 * unchanged, even when it is null.
 */
package EvriRen;

public class StringValue extends Expression
{
    String text;
    
    public StringValue(final String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }
    
    @Override
    public String evaluate(final EvaluationContext context) {
        return text;
    }
}
