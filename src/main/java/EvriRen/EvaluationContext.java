package EvriRen;

import java.util.List;
import java.util.Map;

/** What an expression is evaluated against: one row's values by column name, and the parameters. */
public class EvaluationContext {

  final Map<String, Object> row;
  final List<ParamValue> params;

  public EvaluationContext(Map<String, Object> row, List<ParamValue> params) {
    this.row = row;
    this.params = params;
  }
}
