/*
 * Checks changes made through the EwsServer-backed JDBC driver: inserts that return generated
 * keys, updates and deletes by id, folder changes, and stored procedures in both {call} and EXEC
 * forms. It also checks parameter metadata and the error text for refused statements. The tests
 * inherit a shared connection, the server, and the run, column and connect helpers. run returns an
 * update count for a change and a ResultSet for a query, as the casts show. Every test creates its
 * own rows and looks them up by a distinct subject or name.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class SqlChangeTest extends EwsFixture {

  /**
   * Inserts one Inbox item and returns its ItemId, read from the first column of the generated
   * keys.
   */
  private static String insert(String subject) throws SQLException {
    PreparedStatement st = StatementFactory.prepareStatement(
        "INSERT INTO Inbox (Subject, Body, IsRead) VALUES (?, ?, ?)", connection);
    st.setString(1, subject);
    st.setString(2, "text");
    st.setBoolean(3, false);
    assertEquals(1, st.executeUpdate());
    ResultSet keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    return keys.getString(1);
  }

  @Test
  void insertedItemIsSelected() throws Exception {
    String id = insert("inserted");
    assertEquals(Arrays.asList(id), column("ItemId", "SELECT ItemId FROM Inbox WHERE Subject = 'inserted'"));
    PreparedStatement st = StatementFactory.prepareStatement("INSERT INTO Inbox (Subject, Body) VALUES (?, ?)", connection);
    st.setString(1, "no body");
    // A parameter set to SQL NULL reads back as null, not as an empty string.
    st.setNull(2, Types.VARCHAR);
    st.executeUpdate();
    assertEquals(Arrays.asList((String) null), column("Body", "SELECT Body FROM Inbox WHERE Subject = 'no body'"));
  }

  @Test
  void updateAndDeleteById() throws Exception {
    String id = insert("before");
    assertEquals(1, run("UPDATE Inbox SET Subject = ?, IsRead = true WHERE ItemId = ?", "after", id));
    ResultSet rs = (ResultSet) run("SELECT Subject, IsRead FROM Inbox WHERE ItemId = ?", id);
    assertTrue(rs.next());
    assertEquals("after", rs.getString(1));
    assertTrue(rs.getBoolean(2));
    PreparedStatement st = StatementFactory.prepareStatement("UPDATE Inbox SET Body = ? WHERE ItemId = ?", connection);
    st.setNull(1, Types.VARCHAR);
    st.setString(2, id);
    st.executeUpdate();
    run("UPDATE Inbox SET Subject = NULL WHERE ItemId = ?", id);
    rs = (ResultSet) run("SELECT Subject, Body FROM Inbox WHERE ItemId = ?", id);
    assertTrue(rs.next());
    // Body was cleared through a NULL parameter and Subject through a literal NULL, so both read
    // as null and compare equal.
    assertEquals(rs.getString(1), rs.getString(2));
    assertEquals(1, run("DELETE FROM Inbox WHERE ItemId = ?", id));
    assertTrue(!column("ItemId", "SELECT ItemId FROM Inbox").contains(id));
  }

  @Test
  void foldersAreCreatedRenamedAndDeleted() throws Exception {
    assertEquals(1, run("INSERT INTO Folders (DisplayName) VALUES (?)", "Projects"));
    // The FolderId is only known from the server, so it is read back by the display name.
    String id = column("FolderId", "SELECT FolderId FROM Folders WHERE DisplayName = 'Projects'").get(0);
    assertEquals(1, run("UPDATE Folders SET DisplayName = 'Archive' WHERE FolderId = ?", id));
    assertEquals(Arrays.asList("Archive"), column("DisplayName", "SELECT DisplayName FROM Folders WHERE FolderId = ?", id));
    assertEquals(1, run("DELETE FROM Folders WHERE FolderId = ?", id));
    assertEquals(0, column("FolderId", "SELECT FolderId FROM Folders WHERE DisplayName = 'Archive'").size());
  }

  @Test
  void proceduresReturnTheirOutputs() throws Exception {
    run("INSERT INTO Drafts (Subject, ToRecipients) VALUES ('to send', 'bob@localhost')");
    ResultSet draft = (ResultSet) run("SELECT ItemId, ItemChangeKey FROM Drafts WHERE Subject = 'to send'");
    assertTrue(draft.next());
    // The JDBC escape form binds parameters by position, in the procedure's declared order.
    CallableStatement call = StatementFactory.prepareCall("{call SendItem(?, ?)}", connection);
    call.setString(1, draft.getString(1));
    call.setString(2, draft.getString(2));
    call.execute();
    run("INSERT INTO Drafts (Subject, ToRecipients) VALUES ('not kept', 'bob@localhost')");
    draft = (ResultSet) run("SELECT ItemId, ItemChangeKey FROM Drafts WHERE Subject = 'not kept'");
    assertTrue(draft.next());
    // The EXEC form binds parameters by name. With SaveToFolder false the sent draft is not kept,
    // so only the first subject appears in SentItems.
    run("EXEC SendItem @ItemId = ?, @ItemChangeKey = ?, @SaveToFolder = false", draft.getString(1), draft.getString(2));
    assertEquals(Arrays.asList("to send"), column("Subject", "SELECT Subject FROM SentItems"));
    // Both drafts leave Drafts, whether or not a copy was saved.
    assertEquals(0, column("Subject", "SELECT Subject FROM Drafts").size());

    String item = insert("with file");
    // The attachment is added straight to the server's mailbox; GetAttachment returns its Content
    // as Base64 text.
    String attachment = server.mailbox().addAttachment(item, "a.txt", "text/plain", "hello".getBytes(StandardCharsets.UTF_8));
    ResultSet rs = (ResultSet) run("EXEC GetAttachment @AttachmentIds = ?", attachment);
    assertTrue(rs.next());
    assertEquals("hello", new String(Base64.getDecoder().decode(rs.getString("Content")), StandardCharsets.UTF_8));

    // With no @User the procedure reads the connected mailbox's settings, here still "Disabled".
    rs = (ResultSet) run("EXEC GetUserOofSettings");
    assertTrue(rs.next());
    assertEquals("Disabled", rs.getString("OofState"));
    server.mailbox().setOofSettings("bob@localhost", "Enabled", "All", null, null, "Away", "Out");
    rs = (ResultSet) run("EXEC GetUserOofSettings @User = 'bob@localhost'");
    assertTrue(rs.next());
    assertEquals("Enabled", rs.getString("OofState"));

    rs = (ResultSet) run("EXEC CreateFolder @DisplayName = 'Made'");
    assertTrue(rs.next());
    String folder = column("FolderId", "SELECT FolderId FROM Folders WHERE DisplayName = 'Made'").get(0);
    call = StatementFactory.prepareCall("{call UpdateFolder(?, ?)}", connection);
    call.setString(1, folder);
    call.setString(2, "Renamed");
    call.execute();
    // After execute, the outputs are read by name: FolderId is unchanged and ChangeKey equals the
    // folder's current change key.
    assertEquals(folder, call.getString("FolderId"));
    assertEquals(column("FolderChangeKey", "SELECT FolderChangeKey FROM Folders WHERE DisplayName = 'Renamed'").get(0), call.getString("ChangeKey"));
    run("EXEC DeleteFolder @FolderId = ?", folder);
    assertEquals(0, column("FolderId", "SELECT FolderId FROM Folders WHERE DisplayName LIKE 'Made%'").size());
  }

  @Test
  void procedureParametersAreDescribed() throws Exception {
    // EXEC with no arguments still lets the procedure's five parameters be described: the third is
    // boolean and the fifth is OUT.
    ParameterMetaData md = StatementFactory.prepareCall("EXEC SendItem", connection).getParameterMetaData();
    assertEquals(5, md.getParameterCount());
    assertEquals(Types.BOOLEAN, md.getParameterType(3));
    assertEquals(ParameterMetaData.parameterModeOut, md.getParameterMode(5));
    // The "Item%" pattern picks the procedure's columns whose names start with Item; ItemId comes
    // first and is not nullable.
    ResultSet cols = connection.getMetaData().getProcedureColumns(null, null, "SendItem", "Item%");
    assertTrue(cols.next());
    assertEquals("ItemId", cols.getString("COLUMN_NAME"));
    assertEquals("NO", cols.getString("IS_NULLABLE"));
    // A parameter compared with IsRead takes that column's boolean type.
    assertEquals(Types.BOOLEAN, StatementFactory.prepareStatement("SELECT * FROM Inbox WHERE IsRead = ?", connection)
        .getParameterMetaData().getParameterType(1));
  }

  @Test
  void refusedChangesSayWhy() throws Exception {
    // Each pair gives a statement and a phrase its error message must contain: a missing id, a
    // missing input, an unknown procedure, an unknown mailbox, and a write to a read-only column.
    String[][] cases = {{"DELETE FROM Folders", "needs FolderId"},
        {"EXEC SendItem @ItemId = 'x'", "needs its input [ItemChangeKey]"}, {"EXEC Nothing", "Unknown procedure"},
        {"EXEC GetUserOofSettings @User = 'nobody@localhost'", "ErrorMailRecipientNotFound"},
        {"UPDATE Inbox SET ItemId = 'x' WHERE ItemId = 'y'", "read-only"}};
    for (String[] c : cases) {
      assertTrue(assertThrows(SQLException.class, () -> run(c[0])).getMessage().contains(c[1]), c[0]);
    }
    // A connection opened with Readonly=true refuses both an insert and a changing procedure with
    // a "read-only" message.
    BaseConnection readonly = connect("Readonly=true");
    for (String sql : new String[] {"INSERT INTO Inbox (Subject) VALUES ('x')", "EXEC DeleteFolder @FolderId = 'x'"}) {
      assertTrue(assertThrows(SQLException.class, () -> StatementFactory.createStatement(readonly).execute(sql))
          .getMessage().contains("read-only"), sql);
    }
  }
}
