package EvriRen;

/** A node of a parsed SQL expression, evaluated against a row and the statement's parameters. */
public class Expression {

  public Object evaluate(EvaluationContext context) throws Exception {
    throw new SqlException("The expression cannot be evaluated.");
  }
}
