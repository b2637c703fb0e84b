/*
 * Seeds Inbox, Calendar and Tasks items once for the class, then checks each SQL function by
 * reading back what a query returns, both in the select list and in WHERE. It also checks that a
 * wrong call comes back as an SQLException with a fixed message. The helper one fails with the
 * query text when no row comes back, so a missing row is not mistaken for a null value.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest extends EwsFixture {

  @BeforeAll
  static void items() throws Exception {
    // The leading and trailing spaces make TRIM visible, and the leading space sorts this subject
    // before abc under ORDER BY Subject, which the list assertions below rely on.
    run("INSERT INTO Inbox (Subject, Body) VALUES (?, ?)", "  Aa: padded ", "{\"a\": {\"b\": [\"first\", 2]}}");
    run("INSERT INTO Inbox (Subject, Body) VALUES (?, ?)", "abc", "{\"a\": {}}");
    run("INSERT INTO Calendar (Subject, Start, End) VALUES (?, ?, ?)", "meet", "2030-01-02 09:30:00", "2030-01-03 11:00:00");
    run("INSERT INTO Tasks (Subject, PercentComplete) VALUES (?, ?)", "task", 42.5);
  }

  private static String one(String sql, Object... values) throws SQLException {
    ResultSet rs = (ResultSet) run(sql, values);
    assertTrue(rs.next(), sql);
    return rs.getString(1);
  }

  @Test
  void eachFunctionGivesItsValuePerRow() throws Exception {
    assertEquals(Arrays.asList("Aa: padded", "abc"), column("T", "SELECT TRIM(Subject) AS T FROM Inbox ORDER BY Subject"));
    // Only the first body has a.b, so its index 0 gives first; the second body's a is empty and
    // gives null.
    assertEquals(Arrays.asList("first", null), column("J", "SELECT JSON_EXTRACT(Body, '$.a.b[0]') AS J FROM Inbox ORDER BY Subject"));
    assertEquals(Arrays.asList("yes", "no"), column("M", "SELECT IFMATCHES(Subject, '.*Aa:.*', 'yes', 'no') AS M FROM Inbox ORDER BY Subject"));
    assertEquals("kAFQmDzST7DWlj99KOF/cg==", one("SELECT MD5HASH(Subject) FROM Inbox WHERE Subject = 'abc'"));
    assertEquals("3.141592653589793", one("SELECT PI() FROM Inbox WHERE Subject = 'abc'"));
    // Start and End are 25.5 hours apart (09:30 one day to 11:00 the next), and the expected
    // result is 26.
    assertEquals("26", one("SELECT DATEDIFF('hour', Start, End) FROM Calendar WHERE Subject = 'meet'"));
    assertEquals("42", one("SELECT FLOOR(PercentComplete) FROM Tasks WHERE Subject = 'task'"));
    assertEquals("6.519202405202649", one("SELECT SQRT(PercentComplete) FROM Tasks WHERE Subject = 'task'"));
    String dir = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
    assertEquals("here", one("SELECT DIREXISTS(?, 'here', 'gone') FROM Tasks", dir));
    assertEquals("gone", one("SELECT DIREXISTS(?, 'here', 'gone') FROM Tasks", new File(dir, "no-such-dir-9").getPath()));
  }

  @Test
  void aFunctionInWhereFiltersTheRows() throws Exception {
    assertEquals(Arrays.asList("  Aa: padded "), column("Subject", "SELECT Subject FROM Inbox WHERE TRIM(Subject) = 'Aa: padded'"));
  }

  @Test
  void errorsOfTheFunctionsComeAsSqlExceptions() {
    String[][] cases = {{"SELECT TRIM(Subject, Body) FROM Inbox", "You must set one parameter."},
        {"SELECT DATEDIFF('month', Start, End) FROM Calendar", "Month is not yet supported."},
        {"SELECT Subject FROM Inbox WHERE NOPE(Subject) = 1", "The function [NOPE] is not known."}};
    for (String[] c : cases) {
      assertEquals(c[1], assertThrows(SQLException.class, () -> run(c[0])).getMessage(), c[0]);
    }
  }
}
