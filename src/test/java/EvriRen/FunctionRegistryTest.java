/*
 * Exercises FunctionRegistry.evaluate, which picks a function by name in any letter case, through
 * the call helper. Results come back as strings or null. Bad arguments raise ExchangeException,
 * whose message the fails helper compares word for word.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class FunctionRegistryTest {

  private static Object call(String name, Object... args) throws Exception {
    return FunctionRegistry.evaluate(name, args);
  }

  /**
   * The message must match exactly, so rewording an error in the registry breaks these checks.
   */
  private static void fails(String message, String name, Object... args) {
    assertEquals(message, assertThrows(ExchangeException.class, () -> call(name, args)).getMessage());
  }

  @Test
  void dateDiffCountsUnitBoundariesInEitherOrder() throws Exception {
    // DATEDIFF counts unit boundaries crossed, not elapsed units: 10:59 to 12:00 is 61 minutes but
    // crosses 11:00 and 12:00, giving 2. ISO text with Z and the space-separated form are both
    // accepted.
    assertEquals("2", call("datediff", "hour", "2024-01-01T10:59:00Z", "2024-01-01 12:00:00"));
    // With the later date first the count is negative: one day boundary crossed backwards gives
    // -1, with "d" as the day abbreviation.
    assertEquals("-1", call("DATEDIFF", "d", "2024-01-02", "2024-01-01T23:59:59+00:00"));
    assertEquals("61000", call("DateDiff", "ms", "2024-01-01T10:00:00Z", "2024-01-01T10:01:01Z"));
    // java.sql.Timestamp values are accepted as well as text: 0 to 60000 ms crosses one minute
    // boundary.
    assertEquals("1", call("DATEDIFF", "mi", new Timestamp(0), new Timestamp(60000)));
  }

  @Test
  void jsonExtractSelectsValuesAndSubtrees() throws Exception {
    String json = "{\"a\": {\"b\": [\"x\\\"y\\u00e9\", 2], \"c\": 1.5}}";
    // Paths start at $ with dotted member names and zero-based [n] indexes, and a string leaf
    // comes back with its escapes decoded.
    assertEquals("x\"y\u00e9", call("JSON_EXTRACT", json, "$.a.b[0]"));
    assertEquals("2", call("JSON_EXTRACT", json, "$.a.b[1]"));
    // Selecting an object re-serialises it without whitespace, escaping the quote again but
    // keeping é as a literal character.
    assertEquals("{\"b\":[\"x\\\"y\u00e9\",2],\"c\":1.5}", call("JSON_EXTRACT", json, "$.a"));
    // An index past the array end, a missing member or a null document yield null; only malformed
    // JSON throws.
    assertNull(call("JSON_EXTRACT", json, "$.a.b[2]"));
    assertNull(call("JSON_EXTRACT", json, "$.z"));
    assertNull(call("JSON_EXTRACT", null, "$.a"));
    assertThrows(ExchangeException.class, () -> call("JSON_EXTRACT", "{\"a\":", "$.a"));
  }

  @Test
  void formattersHandleOddValues() throws Exception {
    // FLOOR rounds toward negative infinity, so -2.5 gives -3, and turns non-numeric text into
    // "0".
    assertEquals("-3", call("FLOOR", "-2.5"));
    assertEquals("0", call("floor", "abc"));
    assertEquals("false", call("DIREXISTS", "."));
    assertEquals("false", call("IFMATCHES", null, ".*"));
    assertNull(call("TRIM", (Object) null));
  }

  @Test
  void errorsCarryTheFunctionsMessage() {
    fails("You must set three parameters.", "DATEDIFF", "hour", "2024-01-01");
    // The message shows the date part lower-cased, so unit names are matched without regard to
    // case.
    fails("Invalid date part string [fortnight].", "DATEDIFF", "Fortnight", "2024-01-01", "2024-02-01");
    fails("The value is not a valid datetime. Provided [soon].", "DATEDIFF", "hour", "2024-01-01", "soon");
    fails("No parameters are accepted.", "PI", 1);
    fails("You must set at least two parameters.", "JSON_EXTRACT", "{}");
    fails("You must set at least one parameter.", "IFMATCHES", "x");
    fails("You must set the value.", "FLOOR");
  }
}
