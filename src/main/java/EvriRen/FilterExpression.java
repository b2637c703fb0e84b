package EvriRen;

/** A node of a WHERE condition. */
public abstract class FilterExpression {

  /** Whether a row meets the condition. */
  public abstract boolean matches(EvaluationContext context) throws Exception;
}
