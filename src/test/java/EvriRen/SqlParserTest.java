/*
 * Parses statements directly through SqlParser, with no connection, and checks the resulting query
 * parts, the error text for malformed input, and the limit parser and value writer on their own.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SqlParserTest {

  @Test
  void statementsParseIntoTheirParts() throws Exception {
    // NOT over the parenthesised OR is pushed inward, so a = 1 OR b LIKE 'x%' becomes a <> 1 AND b
    // NOT LIKE 'x%'. In LIMIT 5, 10 the first number is the offset, and the brackets around Inbox
    // and the trailing semicolon are dropped.
    SqlQuery q = SqlParser.parse("SELECT Subject s, TRIM(Body) FROM [Inbox] WHERE NOT (a = 1 OR b LIKE 'x%') LIMIT 5, 10;");
    assertEquals("Inbox", q.table);
    assertEquals("s", ((QueryField) q.clause.fields.get(0)).alias);
    assertTrue(q.clause.fields.get(1) instanceof FunctionCall);
    CompositeFilter not = (CompositeFilter) q.clause.condition;
    assertEquals(LogicalOperator.And, not.logicalOperator);
    assertEquals("<>", ((ComparisonFilter) not.left).operator);
    assertEquals("NOT LIKE", ((ComparisonFilter) not.right).operator);
    assertEquals(5, q.offset);
    assertEquals(10, q.limit);
    // The call escape becomes an EXEC whose second field is the named argument without its @, and
    // only the ? counts as a parameter.
    q = SqlParser.parse("{call SendItem(?, @SaveItemToFolder = 'false')}");
    assertEquals("EXEC", q.type);
    assertEquals("SaveItemToFolder", ((QueryField) q.clause.fields.get(1)).name);
    assertEquals(1, q.parameters.size());
  }

  @Test
  void malformedStatementsAreRefused() {
    String[][] cases = {{"DROP TABLE Inbox", "expected SELECT"}, {"SELECT * FROM Inbox WHERE Subject", "comparison operator"},
        {"SELECT * FROM Inbox WHERE Subject = 'x", "unclosed string"}, {"INSERT INTO Inbox (Subject) VALUES (1, 2)",
        "more values than columns"}, {"UPDATE Inbox SET WHERE ItemId = 'x'", "expected a column but found [WHERE]"},
        {"SELECT * FROM Inbox LIMIT x", "expected a number"}, {"SELECT * FROM Inbox extra", "end of the statement"},
        {"SELECT * FROM Inbox WHERE a NOT = 1", "IN or LIKE"}, {"SELECT % FROM Inbox", "unexpected character"}};
    for (String[] c : cases) {
      assertTrue(assertThrows(SqlException.class, () -> SqlParser.parse(c[0])).getMessage().contains(c[1]), c[0]);
    }
  }

  @Test
  void limitParserAndLiteralPieces() throws Exception {
    // Here LIMIT 10 OFFSET 5 gives limit 10 and offset 5, and the @@ schema comes back
    // upper-cased; the next line shows that a missing LIMIT is an error for this parser.
    SqlLimitParser p = new SqlLimitParser(new SqlTokenizer("FROM @@mail.Inbox LIMIT 10 OFFSET 5"));
    assertEquals("MAIL", p.getSchema());
    assertEquals("Inbox", p.getTableName());
    assertEquals(5, p.getOffset());
    assertEquals(10, p.getRowLimit());
    assertThrows(SqlException.class, () -> new SqlLimitParser(new SqlTokenizer("FROM Inbox")));
    IntegerValue five = new IntegerValue();
    five.data = new byte[] {5};
    ValueWriter w = new ValueWriter();
    five.writeTo(w);
    assertEquals("[3, 1, 5]", java.util.Arrays.toString(w.toByteArray()));
  }
}
