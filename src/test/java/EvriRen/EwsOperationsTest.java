/*
 * Exercises the EWS operation classes end to end against an in-process ewsstub server, started
 * once for the class on a free port with one mailbox user. Each test builds a RequestParams from
 * connection(), adds folder names, item ids and per-field entries through field(), calls an
 * operation's execute (or EwsOperationHandler.run for procedure-style calls), then reads the rows
 * it appends to getResults(). bridge() and procedure() supply what the SQL layer would: a "_query"
 * row held in a LanguageService and column metadata. Items created in one test stay in the shared
 * mailbox for later tests, so tests narrow their queries by folder, subject filter or item id.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ewsstub.EwsServer;

class EwsOperationsTest {
  /**
   * Static and shared by all tests, so mailbox contents carry over from one test to the next.
   */
  static EwsServer server;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system pick a free port; later code reads it back through server.url() and
    // server.port().
    server = EwsServer.start(0, "alice@localhost", "secret");
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  /** The inputs the connection gives every operation. */
  static RequestParams connection() {
    // A new RequestParams on each call, so a test can change the password, platform or timeout
    // without affecting other tests.
    RequestParams p = new RequestParams();
    p.set("server", server.url());
    p.set("user", "alice@localhost");
    p.set("password", "secret");
    p.set("authscheme", "BASIC");
    p.set("platform", "Exchange_Online");
    p.set("timeout", "60");
    p.set("verbosity", "1");
    p.set("ImpersonationType", "PrincipalName");
    return p;
  }

  /**
   * Each call adds one field entry under the '#'-suffixed keys. The tests rely on repeated calls
   * building up a list: getItem reads back both Subject and Attachments from two calls. A null
   * value asks for the field to be read rather than written.
   */
  static void field(InputParameters p, String name, String xpath, String uri, String value) {
    p.set("fieldname#", name);
    p.set("fieldotherxpath#", xpath);
    p.set("fielduri#", uri);
    p.set("fieldindex#", "");
    p.set("fieldotherindex#", "");
    p.set("fieldvalue#", value);
  }

  /**
   * Messages get a To recipient and calendar items get Start and End, beside the Subject. The item
   * type comes from ExchangeUtils.itemTypeFor(folder).
   */
  static ResultRow createItem(String folder, String subject) throws Exception {
    RequestParams p = connection();
    p.set("foldername", folder);
    String type = ExchangeUtils.itemTypeFor(folder);
    field(p, "Subject", "/Items/" + type + "/Subject", "item:Subject", subject);
    if (type.equals("Message"))
      field(p, "To", "/Items/Message/ToRecipients/Mailbox/EmailAddress", "message:ToRecipients", "bob@localhost");
    if (type.equals("CalendarItem")) {
      // The day digit is the subject length mod 9: "in range" has 8 characters and gives
      // 2026-03-08, while "out of range, later" has 19 and gives 2026-03-01. A length divisible by
      // 9 would give day 00.
      field(p, "Start", "/Items/CalendarItem/Start", "calendar:Start", "2026-03-0" + subject.length() % 9 + "T10:00:00Z");
      field(p, "End", "/Items/CalendarItem/End", "calendar:End", "2026-03-0" + subject.length() % 9 + "T11:00:00Z");
    }
    new ExchangeItemCreator().execute(p);
    // The creator's first result row carries the new ItemId and ChangeKey, which the update and
    // delete tests pass back in.
    ResultRow row = p.getResults().get(0);
    assertNotNull(row.get("ItemId"));
    return row;
  }

  /**
   * Null filter, sort, page size or offset are passed through unchanged; sendItemSendsADraft calls
   * this with all four null.
   */
  static RequestParams findItems(String folder, String filter, String sortorder, String pagesize, String nextpage)
      throws Exception {
    RequestParams p = connection();
    p.set("foldername", folder);
    p.set("select", "*");
    p.set("filter", filter);
    p.set("sortorder", sortorder);
    p.set("pagesize", pagesize);
    p.set("nextpage", nextpage);
    field(p, "ItemId", "/Items/Message/ItemId@Id", "item:ItemId", null);
    field(p, "Subject", "/Items/Message/Subject", "item:Subject", null);
    new FindItemOperation().execute(p);
    return p;
  }

  @Test
  void findItemListsWithRestrictionSortAndPaging() throws Exception {
    for (String s : new String[] {"find b", "find a", "find c", "other"})
      createItem("drafts", s);
    String filter = "<t:Contains ContainmentMode=\"Prefixed\" ContainmentComparison=\"IgnoreCase\">"
        + "<t:FieldURI FieldURI=\"item:Subject\" /><t:Constant Value=\"find\" /></t:Contains>";
    String sort = "<m:SortOrder><t:FieldOrder Order=\"Descending\"><t:FieldURI FieldURI=\"item:Subject\" />"
        + "</t:FieldOrder></m:SortOrder>";
    // Page size 2 at offset 0. Three subjects start with "find", since the prefix filter drops
    // "other" and the drafts that other tests create. Row 0 is a paging summary row, and the item
    // rows follow it in descending subject order: "find c", then "find b".
    ArrayList<ResultRow> rows = findItems("drafts", filter, sort, "2", "0").getResults();
    assertEquals("3", rows.get(0).get("TotalItemsInView"));
    assertEquals("2", rows.get(0).get("IndexedPagingOffset"));
    assertEquals(3, rows.size());
    assertEquals("find c", rows.get(1).get("ews:Subject"));
    assertEquals("find b", rows.get(2).get("ews:Subject"));
    // Offset 2 holds the last match, so this page returns the summary plus "find a", and the
    // summary reports that the last item in the range is included.
    rows = findItems("drafts", filter, sort, "2", "2").getResults();
    assertEquals(2, rows.size());
    assertEquals("find a", rows.get(1).get("ews:Subject"));
    assertEquals("true", rows.get(0).get("IncludesLastItemInRange"));
  }

  @Test
  void findItemKeepsToTheLimitWithoutPlatformOrVerbosity(@TempDir Path dir) throws Exception {
    for (String s : new String[] {"limit a", "limit b"})
      createItem("junkemail", s);
    RequestParams p = connection();
    p.set("foldername", "junkemail");
    p.set("select", "*");
    p.set("limit", "1");
    // Platform and verbosity are removed to show the request is still built and logged without
    // them.
    p.set("platform", null);
    p.set("verbosity", null);
    p.set("logfile", dir.resolve("ews.log").toString());
    new FindItemOperation().execute(p);
    // Limit 1 gives two rows: the summary row plus a single item, even though junkemail holds two.
    assertEquals(2, p.getResults().size());
    assertTrue(new String(Files.readAllBytes(dir.resolve("ews.log")), StandardCharsets.UTF_8).contains("<m:FindItem"));
  }

  @Test
  void findItemSendsCalendarViewForARecurringDateRange() throws Exception {
    createItem("calendar", "in range");
    createItem("calendar", "out of range, later");
    String filter = "<t:And><t:IsGreaterThanOrEqualTo><t:FieldURI FieldURI=\"calendar:Start\" />"
        + "<t:FieldURIOrConstant><t:Constant Value=\"2026-03-08T00:00:00Z\" /></t:FieldURIOrConstant></t:IsGreaterThanOrEqualTo>"
        + "<t:IsLessThanOrEqualTo><t:FieldURI FieldURI=\"calendar:End\" /><t:FieldURIOrConstant>"
        + "<t:Constant Value=\"2026-03-08T23:00:00Z\" /></t:FieldURIOrConstant></t:IsLessThanOrEqualTo>"
        + "<t:IsEqualTo><t:FieldURI FieldURI=\"calendar:IsRecurring\" /><t:FieldURIOrConstant>"
        + "<t:Constant Value=\"true\" /></t:FieldURIOrConstant></t:IsEqualTo></t:And>";
    RequestParams p = connection();
    p.set("foldername", "calendar");
    p.set("select", "*");
    p.set("filter", filter);
    field(p, "Subject", "/Items/CalendarItem/Subject", "item:Subject", null);
    new FindItemOperation().execute(p);
    // Only the item on 2026-03-08 falls inside the Start/End window, so the result is the summary
    // row and that one item.
    assertEquals(2, p.getResults().size());
    assertEquals("in range", p.getResults().get(1).get("ews:Subject"));
  }

  @Test
  void getItemReturnsFieldsAndCountOfEachItem() throws Exception {
    String id = createItem("drafts", "get me").get("ItemId");
    RequestParams p = connection();
    p.set("foldername", "drafts");
    // The id is wrapped as a parenthesised, quoted list; subjectOf passes a bare id instead, and
    // both forms are used against GetItemService.
    p.set("itemid", "('" + id + "')");
    p.set("select", "*");
    field(p, "Subject", "/Items/Message/Subject", "item:Subject", null);
    // An xpath ending in '#' reports a count of matching nodes rather than their content, so an
    // item with no attachments gives "0".
    field(p, "Attachments", "/Items/Message/Attachments/FileAttachment#", "item:Attachments", null);
    new GetItemService().execute(p);
    assertEquals("get me", p.getResults().get(0).get("ews:Subject"));
    assertEquals("0", p.getResults().get(0).get("ews:Attachments"));
  }

  /** Inputs as the SQL layer gives them: the "_query" row (table, EXCHANGE_* values) and one column. */
  static RequestParams bridge(String table, String column, String xpath, String uri, String... inputs) {
    RequestParams p = connection();
    ResultRow query = new ResultRow();
    query.set("table", table);
    for (int i = 0; i < inputs.length; i += 2) {
      p.set(inputs[i], inputs[i + 1]);
      if (inputs[i].startsWith("EXCHANGE_"))
        query.set(inputs[i], inputs[i + 1]);
    }
    LanguageService language = new LanguageService();
    language.setVariable("_query", query);
    language.setVariable("_connection", new ResultRow());
    p.setService("language.service", language);
    ResultRow row = new ResultRow();
    row.set("ColumnName", column);
    row.set("other:xpath", xpath);
    row.set("other:fieldURI", uri);
    // Column metadata for the table is a single row naming the column, its xpath and its field
    // URI.
    p.setColumns(table, new ResultRow[] {row});
    return p;
  }

  @Test
  void updateItemThroughTheSqlBridgeChangesTheItem() throws Exception {
    String id = createItem("drafts", "before").get("ItemId");
    // EXCHANGE_Update uses "Column|value" form; here it sets Subject to "after" on the item named
    // by ItemId.
    RequestParams p = bridge("Drafts", "Subject", "/Items/Message/Subject", "item:Subject",
        "ItemId", id, "EXCHANGE_Update", "Subject|after");
    new ExchangeUpdateOperation().execute(p);
    ResultRow out = p.getResults().get(0);
    assertEquals(id, out.get("ItemId"));
    assertNotNull(out.get("ChangeKey"));
    assertEquals("after", subjectOf(id));

    ResultRow meeting = createItem("calendar", "meeting");
    RequestParams q = connection();
    // Capitalised "Calendar" is used here while createItem used "calendar", so the folder name is
    // accepted in either case.
    q.set("foldername", "Calendar");
    q.set("itemid", meeting.get("ItemId"));
    q.set("itemchangekey", meeting.get("ChangeKey"));
    // The field's URI is left null and supplied through fieldotheruri# instead, covering the other
    // route ExchangeUpdateItem takes to find the field.
    field(q, "Subject", "/Items/CalendarItem/Subject", null, "moved");
    q.set("fieldotheruri#", "item:Subject");
    new ExchangeUpdateItem().execute(q);
    assertEquals(meeting.get("ItemId"), q.getResults().get(0).get("ItemId"));
  }

  static String subjectOf(String id) throws Exception {
    RequestParams p = connection();
    p.set("foldername", "drafts");
    p.set("itemid", id);
    p.set("select", "*");
    field(p, "Subject", "/Items/Message/Subject", "item:Subject", null);
    new GetItemService().execute(p);
    return p.getResults().get(0).get("ews:Subject");
  }

  @Test
  void deleteItemRemovesTheItem() throws Exception {
    ResultRow item = createItem("tasks", "to delete");
    RequestParams p = connection();
    p.set("foldername", "tasks");
    p.set("itemid", item.get("ItemId"));
    p.set("itemchangekey", item.get("ChangeKey"));
    new DeleteItemCommand().execute(p);
    assertEquals("NoError", p.getResults().get(0).get("ews:ResponseCode"));
    // Deleting the same item a second time fails. The WrappedException's cause is an
    // ExchangeException whose code wraps the server's ErrorItemNotFound.
    WrappedException e = assertThrows(WrappedException.class, () -> new DeleteItemCommand().execute(p));
    assertEquals("ExchangeError [ErrorItemNotFound]", ((ExchangeException)e.getCause()).getCode());
    item = createItem("tasks", "to delete too");
    // Same params reused with "Tasks" capitalised, checking the delete also accepts that spelling.
    p.set("foldername", "Tasks");
    p.set("itemid", item.get("ItemId"));
    p.set("itemchangekey", item.get("ChangeKey"));
    new DeleteItemCommand().execute(p);
  }

  /** Runs an EwsOperationHandler operation as a procedure call gives it. */
  static RequestParams procedure(String operation, String table, String... inputs) throws Exception {
    // Column metadata is always the folder DisplayName field, whatever the operation; the
    // operation itself comes from "operationname".
    RequestParams p = bridge(table, "DisplayName", "/Folders/Folder/DisplayName", "folder:DisplayName", inputs);
    p.set("operationname", operation);
    new EwsOperationHandler().run(p);
    return p;
  }

  @Test
  void sendItemSendsADraft() throws Exception {
    ResultRow item = createItem("drafts", "send me");
    RequestParams p = procedure("ewsSendItem", "Drafts", "ItemId", item.get("ItemId"), "ItemChangeKey", item.get("ChangeKey"));
    assertEquals("NoError", p.getResults().get(0).get("ResponseCode"));
    String filter = "<t:IsEqualTo><t:FieldURI FieldURI=\"item:Subject\" /><t:FieldURIOrConstant>"
        + "<t:Constant Value=\"send me\" /></t:FieldURIOrConstant></t:IsEqualTo>";
    // Two rows come back: the summary row and the sent copy carrying the same subject.
    assertEquals(2, findItems("sentitems", filter, null, null, null).getResults().size());
  }

  @Test
  void folderLifecycleThroughTheOperationHandler() throws Exception {
    // EXCHANGE_Add "DisplayName|Projects" names the new folder, and parentfoldername places it
    // under tasks.
    RequestParams created = procedure("ewsCreateFolder", "Folders", "EXCHANGE_Add", "DisplayName|Projects",
        "parentfoldername", "tasks");
    String folderId = created.getResults().get(0).get("FolderId");
    assertNotNull(folderId);

    RequestParams find = connection();
    find.set("foldername", "folders");
    find.set("parentfoldername", "tasks");
    find.set("select", "*");
    field(find, "FolderId", "/Folders/Folder/FolderId@Id", "folder:FolderId", null);
    field(find, "DisplayName", "/Folders/Folder/DisplayName", "folder:DisplayName", null);
    new FindFolderCommand().execute(find);
    // Row 0 is the summary, so row 1 is the first folder found under tasks.
    assertEquals("Projects", find.getResults().get(1).get("ews:DisplayName"));

    RequestParams updated = procedure("ewsUpdateFolder", "Folders", "FolderId", folderId,
        "EXCHANGE_Update", "DisplayName|Archive");
    String changeKey = updated.getResults().get(0).get("ChangeKey");
    RequestParams get = connection();
    get.set("folderid", folderId);
    get.set("platform", null);
    // Only the ChangeKey xpath is requested, with the platform unset; the value comes back as
    // "ews:FolderChangeKey" and must equal the key the update returned.
    get.set("fieldotherxpath", "/Folders/Folder/FolderId@ChangeKey");
    new GetFolderOperation().execute(get);
    assertEquals(changeKey, get.getResults().get(0).get("ews:FolderChangeKey"));
    // execute appends to the same result list, so without clearing, row 1 would still be the
    // earlier "Projects" row.
    find.getResults().clear();
    new FindFolderCommand().execute(find);
    assertEquals("Archive", find.getResults().get(1).get("ews:DisplayName"));

    RequestParams deleted = procedure("ewsDeleteFolder", "Folders", "FolderId", folderId);
    assertEquals("NoError", deleted.getResults().get(0).get("ResponseCode"));
  }

  @Test
  void getAttachmentAndOofSettingsThroughTheOperationHandler() throws Exception {
    String itemId = createItem("drafts", "with file").get("ItemId");
    // The attachment is added straight into the stub mailbox, not through an operation, so
    // ewsGetAttachment is the only operation code under test here.
    String attachmentId = server.mailbox().addAttachment(itemId, "a.txt", "text/plain",
        "hello".getBytes(StandardCharsets.UTF_8));
    RequestParams p = procedure("ewsGetAttachment", "Drafts", "AttachmentIds", attachmentId);
    assertEquals("a.txt", p.getResults().get(0).get("Name"));
    // Attachment content comes back Base64-encoded in the "Content" column.
    assertEquals("hello", new String(Base64.getDecoder().decode(p.getResults().get(0).get("Content")), StandardCharsets.UTF_8));

    server.mailbox().setOofSettings("alice@localhost", "Enabled", "All", null, null, "Away", "Out");
    p = procedure("ewsGetUserOofSettings", "Inbox", "User", "alice@localhost");
    assertEquals("Enabled", p.getResults().get(0).get("OofState"));
    assertEquals("Away", p.getResults().get(0).get("InternalReply"));
  }

  @Test
  void errorsCarryTheServerCodeAndText(@TempDir Path dir) throws Exception {
    RequestParams p = connection();
    p.set("password", "wrong");
    p.set("foldername", "inbox");
    p.set("select", "");
    // A wrong password and, after that, scheme NONE with the right password both end in a
    // WrappedException whose message includes the HTTP status 401.
    WrappedException e = assertThrows(WrappedException.class, () -> new FindItemOperation().execute(p));
    assertTrue(e.getMessage().contains("401"), e.getMessage());
    p.set("password", "secret");
    p.set("authscheme", "NONE");
    e = assertThrows(WrappedException.class, () -> new FindItemOperation().execute(p));
    assertTrue(e.getMessage().contains("401"), e.getMessage());

    RequestParams get = connection();
    get.set("foldername", "drafts");
    get.set("itemid", "nosuchitem");
    get.set("select", "");
    e = assertThrows(WrappedException.class, () -> new GetItemService().execute(get));
    assertEquals("ExchangeError [ErrorItemNotFound]", ((ExchangeException)e.getCause()).getCode());
    assertEquals("The specified object was not found in the store.", e.getCause().getMessage());

    RequestParams fault = connection();
    fault.set("foldername", "inbox");
    fault.set("select", "");
    // An invalid Traversal value makes the stub answer with a SOAP fault, whose code keeps the
    // "a:" namespace prefix.
    fault.set("traversal", "Sideways");
    Path log = dir.resolve("ews.log");
    fault.set("logfile", log.toString());
    e = assertThrows(WrappedException.class, () -> new FindItemOperation().execute(fault));
    assertEquals("ExchangeError [a:ErrorSchemaValidation]", ((ExchangeException)e.getCause()).getCode());
    String text = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    assertTrue(text.contains("Traversal=\"Sideways\""), text);
    // The log must show the Authorization header masked as "***" and must not hold the password
    // anywhere.
    assertTrue(text.contains("Authorization: ***") && !text.contains("secret"), text);
    assertTrue(text.contains("<s:Fault>") && text.contains("Error returned:The request failed schema validation"), text);
  }

  @Test
  void requestsGoThroughTheProxyAndStopAtTheTimeout() throws Exception {
    RequestParams p = connection();
    // The .invalid top-level domain never resolves, so a successful call shows the request went
    // through the proxy, which is the stub's own port.
    p.set("server", "http://mail.example.invalid/EWS/Exchange.asmx");
    p.set("proxy_server", "localhost");
    p.set("proxy_port", String.valueOf(server.port()));
    p.set("foldername", "inbox");
    p.set("select", "");
    new FindItemOperation().execute(p);
    assertEquals(1, p.getResults().size());

    // The socket is bound with a backlog of 1 and never read, so the request gets no reply and the
    // one-second timeout must fire, well under the ten-second bound checked below.
    try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("localhost"))) {
      RequestParams q = connection();
      q.set("server", "http://localhost:" + silent.getLocalPort() + "/EWS/Exchange.asmx");
      q.set("timeout", "1");
      q.set("foldername", "inbox");
      q.set("select", "");
      long start = System.nanoTime();
      WrappedException e = assertThrows(WrappedException.class, () -> new FindItemOperation().execute(q));
      assertTrue(e.getMessage().contains("timed out"), e.getMessage());
      assertTrue(System.nanoTime() - start < 10_000_000_000L);
    }
  }
}
