/*
 * Checks how ExchangeQueryTranslator turns a parsed SQL statement against the Inbox schema into
 * the text for one EXCHANGE_* key. The outputs are restriction XML for WHERE, sort-order XML for
 * ORDER BY, a raw parameter value for id keys, and a column|value list for INSERT. translate()
 * builds a QueryContext from the Inbox column rows, positional ParamValues and the SqlParser tree,
 * then asks for a single key; where() fixes that key to EXCHANGE_Filter.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ExchangeQueryTranslatorTest {

  private static String translate(String key, String sql, Object... values) throws Exception {
    List<ParamValue> params = new ArrayList<ParamValue>();
    // Parameters are named "1", "2" and so on, by their position among the '?' markers.
    for (int i = 0; i < values.length; i++) params.add(new ParamValue(String.valueOf(i + 1), values[i]));
    QueryContext context = new QueryContext(TableSchema.find("Inbox", false).columnRows(), params, SqlParser.parse(sql));
    return new ExchangeQueryTranslator().translate(key, context);
  }

  private static String where(String condition, Object... values) throws Exception {
    return translate("EXCHANGE_Filter", "SELECT * FROM Inbox WHERE " + condition, values);
  }

  /**
   * The value is inserted exactly as given, so callers pass text that is already XML-escaped, such
   * as "a&amp;b".
   */
  private static String cmp(String op, String uri, String value) {
    return "<t:" + op + "><t:FieldURI FieldURI=\"" + uri + "\" /><t:FieldURIOrConstant><t:Constant Value=\"" + value
        + "\" /></t:FieldURIOrConstant></t:" + op + ">";
  }

  @Test
  void comparisonsBecomeRestrictions() throws Exception {
    String[][] ops = {{"=", "IsEqualTo"}, {"<>", "IsNotEqualTo"}, {"!=", "IsNotEqualTo"}, {"<", "IsLessThan"},
        {"<=", "IsLessThanOrEqualTo"}, {">", "IsGreaterThan"}, {">=", "IsGreaterThanOrEqualTo"}};
    // Every operator form maps to its restriction name, with both <> and != giving IsNotEqualTo,
    // and '&' in the literal comes out as &amp;.
    for (String[] op : ops) assertEquals(cmp(op[1], "item:Subject", "a&amp;b"), where("Subject " + op[0] + " 'a&b'"));
    // NOT on a single equality becomes IsNotEqualTo instead of a wrapping Not element.
    assertEquals(cmp("IsNotEqualTo", "item:Subject", "x"), where("NOT Subject = ?", "x"));
    assertEquals("<t:Or>" + cmp("IsEqualTo", "item:Importance", "High") + cmp("IsEqualTo", "item:Importance", "Low")
        + "</t:Or>", where("Importance IN ('High', 'Low')"));
    // The date literal "2030-01-02 03:04:05" is rewritten as 2030-01-02T03:04:05+00:00, and the
    // boolean true is emitted as "true".
    assertEquals("<t:And>" + cmp("IsEqualTo", "message:IsRead", "true") + cmp("IsGreaterThan", "item:DateTimeReceived",
        "2030-01-02T03:04:05+00:00") + "</t:And>", where("IsRead = true AND DateTimeReceived > '2030-01-02 03:04:05'"));
  }

  @Test
  void likeChoosesTheContainmentMode() throws Exception {
    // The wildcards pick the mode and are then stripped: "%ab%" gives Substring, "ab%" gives
    // Prefixed, and "ab" with no wildcard gives FullString, all with Exact comparison.
    String[][] modes = {{"%ab%", "Substring", "ab"}, {"ab%", "Prefixed", "ab"}, {"ab", "FullString", "ab"}};
    for (String[] m : modes) {
      assertEquals("<t:Contains ContainmentMode=\"" + m[1] + "\" ContainmentComparison=\"Exact\" ><t:FieldURI FieldURI="
          + "\"item:Subject\" /><t:Constant Value=\"" + m[2] + "\" /></t:Contains>", where("Subject LIKE ?", m[0]));
    }
    // A pattern with only a leading wildcard has no matching containment mode and is rejected with
    // ExchangeException.
    assertThrows(ExchangeException.class, () -> where("Subject LIKE '%ab'"));
  }

  @Test
  void parentFolderAndItemIdAreLeftToTheirOwnRoutes() throws Exception {
    // The ParentFolderId term is removed from the filter, and the one remaining comparison is not
    // wrapped in And.
    assertEquals(cmp("IsEqualTo", "item:Subject", "s"), where("ParentFolderId = ? AND Subject = 's'", "F1"));
    assertEquals("F1", translate("EXCHANGE_ParentFolderId", "SELECT * FROM Inbox WHERE ParentFolderId = ?", "F1"));
    assertEquals("K1", translate("EXCHANGE_ItemChangeKey", "DELETE FROM Inbox WHERE ItemId = 'a' AND ItemChangeKey = ?", "K1"));
    // An ItemId condition contributes nothing to the filter, so this WHERE yields an empty string.
    assertEquals("", where("ItemId IN ('a', 'b')"));
    // Columns are joined with "," and the values with ", " after a '|': "x" and the empty literal
    // give "x, ".
    assertEquals("Subject,Body|x, ", translate("EXCHANGE_Add", "INSERT INTO Inbox (Subject, Body) VALUES (?, '')", "x"));
    // Sorting by more than one column is refused, with a message mentioning a single ORDER BY.
    assertTrue(assertThrows(ExchangeException.class, () -> translate("EXCHANGE_Order",
        "SELECT * FROM Inbox ORDER BY Subject, Body")).getMessage().contains("single ORDER BY"));
    // DESC becomes Order="Descending", and the Size column maps to the item:Size field URI.
    assertEquals("<m:SortOrder><t:FieldOrder Order=\"Descending\"><t:FieldURI FieldURI=\"item:Size\" /></t:FieldOrder>"
        + "</m:SortOrder>", translate("EXCHANGE_Order", "SELECT * FROM Inbox ORDER BY Size DESC"));
  }

  @Test
  void functionComparisonsFormatEachArgumentByItsType() throws Exception {
    String[][] cases = {{"SUBSTRING('abc', 1, 2) = 'b'", "substring('abc', 1, 2)"},
        {"ISOF('x', 'Edm.String') = true", "isof(x, Edm.String)"}, {"SUBSTRINGOF('a', 'abc') = true", "substringof('a', 'abc')"}};
    for (String[] c : cases) {
      SqlQuery q = SqlParser.parse("SELECT * FROM Inbox WHERE " + c[0]);
      ComparisonFilter f = (ComparisonFilter) q.getFilterClause().condition;
      // The parsed comparison holds the function call in its column slot; copying it into the
      // function field makes the translator emit the call text in front of the operator name.
      f.function = (FunctionCall) f.column;
      QueryContext context = new QueryContext(TableSchema.find("Inbox", false).columnRows(), new ArrayList<ParamValue>(), q);
      String filter = new ExchangeQueryTranslator().translate("EXCHANGE_Filter", context);
      // String arguments keep their quotes while numbers stay bare; the ISOF arguments are written
      // unquoted, as in isof(x, Edm.String).
      assertTrue(filter.startsWith(c[1] + "IsEqualTo"), filter);
    }
  }
}
