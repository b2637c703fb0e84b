/*
 * Seeds four Inbox items and three Calendar items, two of them in January 2030, then runs SELECT
 * statements against them. The tests cover filters, ordering, paging, lookup by ItemId, a calendar
 * date window, the folder list, error messages and JDBC metadata.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlSelectTest extends EwsFixture {

  @BeforeAll
  static void items() throws Exception {
    String[][] items = {{"alpha", "Low"}, {"beta", "High"}, {"gamma", "Normal"}, {"delta", "High"}};
    // Each body is Body of plus the subject, so a later check can tell that Body and Subject in
    // one row came from the same item.
    for (String[] i : items) run("INSERT INTO Inbox (Subject, Body, Importance) VALUES (?, ?, ?)", i[0], "Body of " + i[0], i[1]);
    run("INSERT INTO Calendar (Subject, Start, End) VALUES ('standup', '2030-01-02 09:00:00', '2030-01-02 09:15:00')");
    run("INSERT INTO Calendar (Subject, Start, End) VALUES ('retro', '2030-01-20 09:00:00', '2030-01-20 10:00:00')");
    run("INSERT INTO Calendar (Subject, Start, End) VALUES ('review', '2030-02-02 09:00:00', '2030-02-02 10:00:00')");
  }

  @Test
  void selectsTheFolderItemsWithTheSchemaColumns() throws Exception {
    ResultSet rs = (ResultSet) run("SELECT * FROM Inbox");
    assertEquals(18, rs.getMetaData().getColumnCount());
    int n = 0;
    while (rs.next()) {
      n++;
      assertEquals("Body of " + rs.getString("Subject"), rs.getString("Body"));
      assertTrue(rs.getString("ItemId").length() > 0);
    }
    assertEquals(4, n);
  }

  @Test
  void whereOrderAndLimitAreApplied() throws Exception {
    // Trace: the IN list keeps alpha, beta and delta; NOT LIKE 'al%' drops alpha; Subject = 'x'
    // adds nothing; descending order gives delta, beta, and LIMIT 2 keeps both.
    assertEquals(Arrays.asList("delta", "beta"), column("Subject",
        "SELECT Subject FROM Inbox WHERE (Importance IN ('High', 'Low') AND NOT Subject LIKE 'al%') OR Subject = 'x' "
            + "ORDER BY Subject DESC LIMIT 2"));
    // Only beta lies between alpha and delta (gamma sorts after delta), contains et, and fits b_t_
    // with one character per underscore.
    assertEquals(Arrays.asList("beta"), column("Subject",
        "SELECT Subject FROM Inbox WHERE Subject > 'alpha' AND Subject < 'delta' AND Subject LIKE '%et%' AND Subject LIKE 'b_t_'"));
    // Sorted, the subjects are alpha, beta, delta, gamma, so skipping three leaves gamma.
    assertEquals(Arrays.asList("gamma"), column("Subject", "SELECT Subject FROM Inbox ORDER BY Subject LIMIT 1 OFFSET 3"));
  }

  @Test
  void selectsOneItemByItsId() throws Exception {
    String id = column("ItemId", "SELECT ItemId FROM Inbox WHERE Subject = ?", "gamma").get(0);
    assertEquals(Arrays.asList("Body of gamma"), column("Body", "SELECT Body FROM Inbox WHERE ItemId = ?", id));
  }

  @Test
  void calendarWindowGoesThroughTheCalendarView() throws Exception {
    // The window spans January 2030, so standup and retro qualify and the February review does
    // not; an added condition on Subject narrows the window's rows, and ORDER BY reorders them.
    String window = "Start >= '2030-01-01' AND End <= '2030-01-31' AND IsRecurring = true";
    assertEquals(Arrays.asList("standup", "retro"), column("Subject", "SELECT * FROM Calendar WHERE " + window));
    assertEquals(Arrays.asList("retro"), column("Subject", "SELECT Subject FROM Calendar WHERE Subject = 'retro' AND " + window));
    assertEquals(Arrays.asList("retro", "standup"), column("Subject", "SELECT Subject FROM Calendar WHERE " + window + " ORDER BY Subject"));
  }

  @Test
  void listsTheFolders() throws Exception {
    assertTrue(column("DisplayName", "SELECT DisplayName FROM Folders").containsAll(Arrays.asList("Inbox", "Calendar")));
  }

  @Test
  void unknownNamesAndOperatorsAreRefused() {
    String[][] cases = {{"SELECT * FROM Nowhere", "Unknown table [Nowhere]"},
        {"SELECT Nothing FROM Inbox", "Unknown column [Nothing]"},
        {"SELECT * FROM Inbox WHERE Subject IS NULL", "Unsupported operator in filter criteria: [IS]"}};
    for (String[] c : cases) {
      assertTrue(assertThrows(SQLException.class, () -> run(c[0])).getMessage().contains(c[1]), c[0]);
    }
  }

  @Test
  void metadataAndResultsAgree() throws Exception {
    DatabaseMetaData md = connection.getMetaData();
    // With % as the table name pattern the driver is expected to list ten tables, and Is% matches
    // IsRead first among the Inbox columns.
    ResultSet tables = md.getTables(null, null, "%", null);
    int n = 0;
    while (tables.next()) n++;
    assertEquals(10, n);
    ResultSet columns = md.getColumns(null, null, "Inbox", "Is%");
    assertTrue(columns.next());
    assertEquals("IsRead", columns.getString("COLUMN_NAME"));
    assertEquals(Types.BOOLEAN, columns.getInt("DATA_TYPE"));
    // The alias s becomes the label of column 1, so getString by index and by label must agree; a
    // newly inserted item reads as Boolean false for IsRead.
    ResultSet rs = (ResultSet) run("SELECT Subject AS s, IsRead, Size, DateTimeReceived FROM Inbox WHERE Subject = 'beta'");
    ResultSetMetaData rmd = rs.getMetaData();
    assertEquals("s", rmd.getColumnLabel(1));
    assertEquals("IsRead", rmd.getColumnName(2));
    assertEquals(Types.BOOLEAN, rmd.getColumnType(2));
    assertEquals(Types.TIMESTAMP, rmd.getColumnType(4));
    assertTrue(rs.next());
    assertEquals(rs.getString(1), rs.getString("s"));
    assertEquals(Boolean.FALSE, rs.getObject("IsRead"));
    assertTrue(rs.getInt("Size") > 0);
    assertTrue(rs.getTimestamp(4).getTime() > 0);
  }
}
