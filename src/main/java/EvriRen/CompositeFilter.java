/*
 * Combines two filters by AND or OR, evaluating the left one first.
 */
package EvriRen;

/** Two conditions joined by AND or OR. */
public class CompositeFilter extends FilterExpression {

  public FilterExpression left;
  public FilterExpression right;
  public LogicalOperator logicalOperator;

  public CompositeFilter(LogicalOperator logicalOperator, FilterExpression left, FilterExpression right) {
    this.logicalOperator = logicalOperator;
    this.left = left;
    this.right = right;
  }

  @Override
  public boolean matches(EvaluationContext context) throws Exception {
    boolean l = left.matches(context);
    // Short-circuits: a true left under Or, or a false left under And, means right.matches is
    // never called; any operator other than Or acts as And.
    return logicalOperator == LogicalOperator.Or ? l || right.matches(context) : l && right.matches(context);
  }
}
