package EvriRen;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A comparison of a column (or a function call) with a value: =, <>, <, <=, >, >=, LIKE, IN
 * (the values in <code>list</code>), IS [NOT] NULL, and the negations NOT LIKE and NOT IN.
 */
public class ComparisonFilter extends FilterExpression {

  public String operator;
  public QueryField column;
  public ValueExpression value;
  public FunctionCall function;
  final List<ValueExpression> list = new ArrayList<ValueExpression>();

  public ComparisonFilter(String operator, QueryField column, ValueExpression value) {
    this.operator = operator;
    this.column = column;
    this.value = value;
  }

  /** The comparison that holds exactly when this one does not (NOT pushed down to the leaf). */
  ComparisonFilter negate() {
    String[] pairs = {"=", "<>", "==", "!=", "<", ">=", ">", "<=", "LIKE", "NOT LIKE", "IN", "NOT IN", "IS", "IS NOT"};
    String op = operator.toUpperCase();
    for (int i = 0; i < pairs.length; i++) {
      if (pairs[i].equals(op)) {
        ComparisonFilter c = new ComparisonFilter(pairs[i ^ 1], column, value);
        c.list.addAll(list);
        return c;
      }
    }
    return this;
  }

  @Override
  public boolean matches(EvaluationContext context) throws Exception {
    Object left = column.evaluate(context);
    String op = operator.toUpperCase();
    if (op.startsWith("IS")) return (left == null || left.toString().length() == 0) == op.equals("IS");
    if (left == null) return false;
    String l = left instanceof java.util.Date ? ((java.util.Date) left).toInstant().toString() : left.toString();
    if (op.endsWith("IN")) {
      boolean found = false;
      for (ValueExpression v : list) {
        Object r = v.evaluate(context);
        found |= r != null && compare(l, r.toString()) == 0;
      }
      return found == op.equals("IN");
    }
    Object right = value.evaluate(context);
    if (right == null) return false;
    String r = right.toString();
    if (op.endsWith("LIKE")) {
      return like(r, l) == op.equals("LIKE");
    }
    int c = compare(l, r);
    if (op.equals("=") || op.equals("==")) return c == 0;
    if (op.equals("<>") || op.equals("!=")) return c != 0;
    if (op.equals("<")) return c < 0;
    if (op.equals("<=")) return c <= 0;
    if (op.equals(">")) return c > 0;
    if (op.equals(">=")) return c >= 0;
    throw new SqlException("Unsupported operator in filter criteria: [" + operator + "]");
  }

  /** Whether a text matches a LIKE pattern (% and _), without regard to case. */
  static boolean like(String pattern, String text) {
    StringBuilder regex = new StringBuilder();
    for (String part : pattern.split("(?=[%_])|(?<=[%_])")) {
      regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
  }

  /** Compares as numbers, then as date-times, then as text without regard to case. */
  static int compare(String a, String b) {
    try {
      return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
    } catch (NumberFormatException e) {
      try {
        return RowsResultSet.toTimestamp(a).compareTo(RowsResultSet.toTimestamp(b));
      } catch (RuntimeException notDates) {
        return a.compareToIgnoreCase(b);
      }
    }
  }
}
