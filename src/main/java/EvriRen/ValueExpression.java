package EvriRen;

/**
 * A literal or a parameter marker. A string literal's text has no quotes; an IN list is one value
 * whose text is the list with its parentheses; a parameter's text is its name.
 */
public class ValueExpression extends Expression {

  public String text;
  private final boolean parameter;

  public ValueExpression(String text, boolean parameter) {
    this.text = text;
    this.parameter = parameter;
  }

  public boolean isParameter() {
    return parameter;
  }

  @Override
  public Object evaluate(EvaluationContext context) throws Exception {
    if (!parameter) return text;
    ParamValue p = ParamLookup.find(context.params, text);
    if (p == null) throw new SqlException("No value is set for the parameter [" + text + "].");
    return p.value;
  }
}
