/*
 * Turns one SQL statement into a SqlQuery by recursive descent over a SqlTokenizer, filling a
 * single SqlQuery field as each part is read. statement() picks the branch from the leading
 * keyword. The SELECT, INSERT, UPDATE, DELETE and CALL parts share helpers for names, values and
 * WHERE. Conditions are read by or(), and(), not() and comparison(), from lowest to highest
 * precedence, and each parameter marker is logged in q.parameters as it is met.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the SQL the driver takes into a SqlQuery: SELECT, INSERT, UPDATE, DELETE, EXEC and
 * {call ...}. NOT is pushed down to the comparisons, so the condition tree holds only AND and OR.
 */
public class SqlParser {

  /**
   * Spaces pad both ends so name() can find a whole word by searching for it with a space on each
   * side. A WORD in this set cannot be a table, column or alias name, while a NAME token is
   * accepted whatever its text.
   */
  private static final String RESERVED = " SELECT FROM WHERE AND OR NOT ORDER BY LIMIT OFFSET SET VALUES INTO IN LIKE IS NULL ";

  private final SqlTokenizer t;
  /**
   * Filled in place as parsing goes on, so each parser instance serves exactly one parse() call.
   */
  private final SqlQuery q = new SqlQuery();

  private SqlParser(String sql) throws SqlException {
    t = new SqlTokenizer(sql);
  }

  public static SqlQuery parse(String sql) throws SqlException {
    return new SqlParser(sql).statement();
  }

  /**
   * The message is built from the current token, so callers must raise it before advancing. The
   * end token is shown as a phrase rather than its text.
   */
  private SqlException error(String expected) {
    Token c = t.current();
    return new SqlException("Syntax error: expected " + expected + " but found ["
        + (c.type == Token.END ? "the end of the statement" : c.text) + "].");
  }

  private void expect(String s) throws SqlException {
    if (!accept(s)) throw error(s);
  }

  private boolean accept(String s) {
    if (!t.current().equals(s)) return false;
    t.next();
    return true;
  }

  /**
   * For a WORD, any qualifier up to the last dot is dropped, so "dbo.Orders" yields "Orders". NAME
   * tokens keep their full text, and "what" only feeds the error message.
   */
  private String name(String what) throws SqlException {
    Token c = t.current();
    if (c.type != Token.WORD && c.type != Token.NAME || c.type == Token.WORD && RESERVED.contains(" " + c.text.toUpperCase() + " ")) {
      throw error(what);
    }
    t.next();
    return c.type == Token.WORD ? c.text.substring(c.text.lastIndexOf('.') + 1) : c.text;
  }

  /**
   * Reads the number but leaves it as the current token, so each caller follows it with t.next().
   */
  private int number() throws SqlException {
    if (t.current().type != Token.NUMBER) throw error("a number");
    return Integer.parseInt(t.current().text.trim());
  }

  private SqlQuery statement() throws SqlException {
    // An opening brace forces the CALL form, so "{call p(?)}" and "CALL p(?)" both reach call();
    // only the first must end with '}'.
    boolean braces = accept("{");
    if (braces || t.current().equals("CALL")) {
      expect("CALL");
      call(braces);
    } else if (accept("SELECT")) {
      select();
    } else if (accept("INSERT")) {
      insert();
    } else if (accept("UPDATE")) {
      q.type = "UPDATE";
      q.table = name("a table name");
      expect("SET");
      do {
        QueryField f = new QueryField(name("a column"));
        expect("=");
        f.value = value();
        q.clause.fields.add(f);
      } while (accept(","));
      where();
    } else if (accept("DELETE")) {
      q.type = "DELETE";
      expect("FROM");
      q.table = name("a table name");
      where();
    } else if (accept("EXEC") || accept("EXECUTE")) {
      q.type = "EXEC";
      q.table = name("a procedure name");
      // Arguments are optional, so "EXEC p" and "EXEC p;" both leave the field list empty.
      if (t.current().type != Token.END && !t.current().equals(";")) arguments();
    } else {
      throw error("SELECT, INSERT, UPDATE, DELETE or EXEC");
    }
    // One trailing semicolon is allowed; any other leftover token is an error rather than being
    // ignored.
    accept(";");
    if (t.current().type != Token.END) throw error("the end of the statement");
    return q;
  }

  private void select() throws SqlException {
    q.type = "SELECT";
    if (!accept("*")) {
      do {
        QueryField f = operand();
        // An alias may come with or without AS. In "SELECT a total FROM t", total becomes the
        // alias of a, and FROM ends the list.
        if (accept("AS") || t.current().type == Token.NAME || t.current().type == Token.WORD && !t.current().equals("FROM")) {
          f.alias = name("an alias");
        }
        q.clause.fields.add(f);
      } while (accept(","));
    }
    expect("FROM");
    q.table = name("a table name");
    where();
    if (accept("ORDER")) {
      expect("BY");
      do {
        QueryField c = new QueryField(name("a column"));
        // DESC is tested before ASC is skipped, so a column gets Desc only when DESC follows it.
        q.clause.orderBy.add(new SortOrder(c, accept("DESC") ? SortDirection.Desc : SortDirection.Asc));
        accept("ASC");
      } while (accept(","));
    }
    // "LIMIT 10, 20" sets offset 10 and limit 20, the same pair as "LIMIT 20 OFFSET 10".
    if (accept("LIMIT")) {
      int first = number();
      t.next();
      if (accept(",")) {
        q.offset = first;
        q.limit = number();
        t.next();
      } else {
        q.limit = first;
        if (accept("OFFSET")) {
          q.offset = number();
          t.next();
        }
      }
    }
  }

  private void insert() throws SqlException {
    q.type = "INSERT";
    expect("INTO");
    q.table = name("a table name");
    expect("(");
    do {
      q.clause.fields.add(new QueryField(name("a column")));
    } while (accept(","));
    expect(")");
    expect("VALUES");
    expect("(");
    // i pairs each value with the column at the same position. Checking before each value and
    // again after the list catches both mismatches: "(a, b) VALUES (1)" ends with i = 1 and fails.
    int i = 0;
    do {
      if (i >= q.clause.fields.size()) throw new SqlException("Syntax error: there are more values than columns.");
      ((QueryField) q.clause.fields.get(i++)).value = value();
    } while (accept(","));
    expect(")");
    if (i < q.clause.fields.size()) throw new SqlException("Syntax error: there are more columns than values.");
  }

  private void call(boolean braces) throws SqlException {
    q.type = "EXEC";
    q.table = name("a procedure name");
    // Empty parentheses and no parentheses both leave the argument list empty.
    if (accept("(") && !accept(")")) {
      arguments();
      expect(")");
    }
    if (braces) expect("}");
  }

  /** Procedure arguments: "@name = value" or values by position (a null name). */
  private void arguments() throws SqlException {
    do {
      QueryField f = new QueryField(null);
      // Peeking one token ahead separates named from positional arguments. "@id = 5" gives name id
      // and value 5, with the two next() calls skipping the name and '='. A lone "@id" is read by
      // value() as a parameter.
      if (t.current().type == Token.PARAM && t.current().text.startsWith("@") && t.peek().equals("=")) {
        f.name = t.current().text.substring(1);
        t.next();
        t.next();
      }
      f.value = value();
      q.clause.fields.add(f);
    } while (accept(","));
  }

  private void where() throws SqlException {
    if (accept("WHERE")) q.clause.condition = or();
  }

  private QueryField operand() throws SqlException {
    String n = name("a column");
    // A name followed by '(' becomes a function call. Non-literal words and NAME tokens are read
    // as nested operands and everything else as values, so "COALESCE(a, 0)" holds a column and a
    // literal.
    if (!accept("(")) return new QueryField(n);
    FunctionCall f = new FunctionCall(n);
    if (!accept(")")) {
      do {
        int type = t.current().type;
        f.args.add(type == Token.WORD && !isLiteralWord() || type == Token.NAME ? operand() : value());
      } while (accept(","));
      expect(")");
    }
    return f;
  }

  private boolean isLiteralWord() {
    return t.current().equals("NULL") || t.current().equals("TRUE") || t.current().equals("FALSE");
  }

  private ValueExpression value() throws SqlException {
    Token c = t.current();
    ValueExpression v;
    // Parameters are also logged in q.parameters in source order; the prepared statement counts
    // and checks bindings against that list.
    if (c.type == Token.PARAM) {
      v = new ValueExpression(c.text, true);
      q.parameters.add(v);
    } else if (c.type == Token.STRING || c.type == Token.NUMBER || isLiteralWord()) {
      // NULL gives a null text and TRUE or FALSE a lower-case text. Strings and numbers keep their
      // token text.
      v = new ValueExpression(c.equals("NULL") ? null : c.type == Token.WORD ? c.text.toLowerCase() : c.text, false);
    } else {
      throw error("a value");
    }
    t.next();
    return v;
  }

  private FilterExpression or() throws SqlException {
    // AND binds tighter than OR, so "a = 1 OR b = 2 AND c = 3" groups as a = 1 OR (b = 2 AND c =
    // 3). Both loops build left-leaning trees.
    FilterExpression l = and();
    while (accept("OR")) l = new CompositeFilter(LogicalOperator.Or, l, and());
    return l;
  }

  private FilterExpression and() throws SqlException {
    FilterExpression l = not();
    while (accept("AND")) l = new CompositeFilter(LogicalOperator.And, l, not());
    return l;
  }

  private FilterExpression not() throws SqlException {
    // Each NOT is applied at once to the group or comparison it precedes, so no NOT node reaches
    // the tree.
    if (accept("NOT")) return negate(not());
    if (accept("(")) {
      FilterExpression c = or();
      expect(")");
      return c;
    }
    return comparison();
  }

  /**
   * De Morgan's laws: NOT (A AND B) becomes NOT A OR NOT B and the reverse, recursing down to
   * comparisons, which negate themselves. The cast holds because only comparison and composite
   * filters are built here.
   */
  private static FilterExpression negate(FilterExpression f) {
    if (f instanceof ComparisonFilter) return ((ComparisonFilter) f).negate();
    CompositeFilter c = (CompositeFilter) f;
    LogicalOperator op = c.logicalOperator == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;
    return new CompositeFilter(op, negate(c.left), negate(c.right));
  }

  private FilterExpression comparison() throws SqlException {
    QueryField column = operand();
    if (accept("IS")) {
      boolean not = accept("NOT");
      expect("NULL");
      return new ComparisonFilter(not ? "IS NOT" : "IS", column, new ValueExpression("NULL", false));
    }
    // A NOT at this point must be followed by IN or LIKE, so "a NOT = 1" is rejected.
    boolean not = accept("NOT");
    if (accept("IN")) {
      expect("(");
      ComparisonFilter c = new ComparisonFilter(not ? "NOT IN" : "IN", column, null);
      // Alongside the list, a display text is built that quotes strings again, so IN (1, 'x')
      // yields "(1, 'x')". The separator is added only once text holds more than its opening
      // parenthesis.
      StringBuilder text = new StringBuilder("(");
      do {
        boolean quoted = t.current().type == Token.STRING;
        ValueExpression v = value();
        c.list.add(v);
        text.append(text.length() > 1 ? ", " : "").append(quoted ? "'" + v.text + "'" : v.text);
      } while (accept(","));
      expect(")");
      c.value = new ValueExpression(text.append(')').toString(), false);
      return c;
    }
    if (accept("LIKE")) return new ComparisonFilter(not ? "NOT LIKE" : "LIKE", column, value());
    if (not) throw error("IN or LIKE");
    Token op = t.current();
    // The operator must be a SYMBOL found inside the allowed list. A lone '!' would match as part
    // of "!=", so it is excluded by name.
    if (op.type != Token.SYMBOL || "= == <> != < <= > >=".indexOf(op.text) < 0 || op.text.equals("!")) {
      throw error("a comparison operator");
    }
    t.next();
    return new ComparisonFilter(op.text, column, value());
  }
}
