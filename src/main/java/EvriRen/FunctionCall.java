package EvriRen;

import java.util.Vector;

/** A call of a function by name on arguments (columns, values or other calls), evaluated through the FunctionRegistry. */
public class FunctionCall extends QueryField {

  public Vector args = new Vector();

  public FunctionCall(String name) {
    super(name);
  }

  @Override
  public Object evaluate(EvaluationContext context) throws Exception {
    Object[] values = new Object[args.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = ((Expression) args.get(i)).evaluate(context);
    }
    try {
      return FunctionRegistry.evaluate(name, values);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }
}
