package EvriRen;

/** A column of a statement: a selected column with its alias, or a column with the value it is set to. */
public class QueryField extends Expression {

  public String name;
  public String alias = "";
  public ValueExpression value;

  public QueryField(String name) {
    this.name = name;
  }

  @Override
  public Object evaluate(EvaluationContext context) throws Exception {
    if (!context.row.containsKey(name)) throw new SqlException("Unknown column [" + name + "].");
    return context.row.get(name);
  }
}
