/*
 * Feeds an EWS FindItem response and a SOAP fault through ResponseReader and ResponseMapper. Both
 * map slash paths, with @ for attributes, to named columns and emit one row for each match of the
 * row path. Two readers share one RequestParams, so their rows collect in one result list. A fault
 * maps to a single error row.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ResponseMapperTest {
  /**
   * Paths leave out namespace prefixes: s:Envelope in the XML matches /Envelope here.
   */
  static final String MSG = "/Envelope/Body/FindItemResponse/ResponseMessages/FindItemResponseMessage";
  static final String ROOT = MSG + "/RootFolder";

  /**
   * Three messages id1 to id3 are built; only the second has ToRecipients with two mailboxes,
   * giving one nonzero count and one aggregate.
   */
  static String findItemResponse() {
    StringBuilder items = new StringBuilder();
    for (int i = 1; i <= 3; i++)
      items.append("<t:Message><t:ItemId Id=\"id").append(i).append("\" ChangeKey=\"ck").append(i)
           .append("\"/><t:Subject>Subject ").append(i).append("</t:Subject>")
           .append(i == 2 ? "<t:ToRecipients><t:Mailbox><t:Name>a</t:Name></t:Mailbox><t:Mailbox><t:Name>b</t:Name></t:Mailbox></t:ToRecipients>" : "")
           .append("</t:Message>");
    return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
        + "<m:FindItemResponse><m:ResponseMessages><m:FindItemResponseMessage ResponseClass=\"Success\">"
        + "<m:ResponseCode>NoError</m:ResponseCode>"
        + "<m:RootFolder TotalItemsInView=\"3\" IncludesLastItemInRange=\"true\"><t:Items>" + items
        + "</t:Items></m:RootFolder></m:FindItemResponseMessage></m:ResponseMessages></m:FindItemResponse>"
        + "</s:Body></s:Envelope>";
  }

  @Test
  void findItemResponseMapsToSummaryAndThreeRowsAsFindItemCallsIt() throws Exception {
    RequestParams context = new RequestParams();
    ResponseReader reader = new ResponseReader(context);
    Hashtable summary = new Hashtable();
    summary.put(ROOT + "@TotalItemsInView", "TotalItemsInView");
    summary.put(ROOT + "@IndexedPagingOffset", "IndexedPagingOffset");
    // With RootFolder as the row path this reader writes a single summary row; IndexedPagingOffset
    // is mapped but absent from the XML.
    reader.mapColumns(summary, ROOT, false);
    reader.parse(findItemResponse());
    reader.writeRows();

    // The second reader appends to the same context, so the list ends with 1 summary row plus 3
    // message rows.
    reader = new ResponseReader(context);
    Hashtable columns = new Hashtable();
    columns.put(ROOT + "/Items/Message/ItemId@Id", "ews:ItemId");
    columns.put(ROOT + "/Items/Message/Subject", "Subject");
    columns.put(ROOT + "/Items/Message/Body", "ews:Body");
    columns.put(MSG + "@ResponseClass", "ResponseClass");
    Hashtable aggregates = new Hashtable();
    aggregates.put(ROOT + "/Items/Message/ToRecipients", "ews:To_Aggregate");
    Hashtable counts = new Hashtable();
    counts.put(ROOT + "/Items/Message/ToRecipients/Mailbox", "ews:ToCount");
    // The prefix is added to mapped names that lack it, so Subject and ResponseClass become
    // ews:Subject and ews:ResponseClass.
    reader.setPrefix("ews");
    reader.setAggregatePaths(aggregates);
    reader.setCountPaths(counts);
    // The row path is each Message; ResponseClass lies on an ancestor, so its value is copied onto
    // all three rows.
    reader.mapColumns(columns, ROOT + "/Items/Message", false);
    reader.parse(findItemResponse());
    reader.writeRows();

    ArrayList<ResultRow> rows = context.getResults();
    assertEquals(4, rows.size());
    // Column lookup ignores case, as "totalitemsinview" and "EWS:SUBJECT" show.
    assertEquals("3", rows.get(0).get("totalitemsinview"));
    assertNull(rows.get(0).get("IndexedPagingOffset"));
    for (int i = 1; i <= 3; i++) {
      ResultRow row = rows.get(i);
      assertEquals("id" + i, row.get("ews:ItemId"));
      assertEquals("Subject " + i, row.get("EWS:SUBJECT"));
      assertEquals("Success", row.get("ews:ResponseClass"));
      assertNull(row.get("ews:Body"));
      // A count column holds "0", not null, when nothing matches under the row.
      assertEquals(i == 2 ? "2" : "0", row.get("ews:ToCount"));
    }
    // The aggregate keeps the element's inner markup as written, prefixes included; a row without
    // the element gets null.
    assertEquals("<t:Mailbox><t:Name>a</t:Name></t:Mailbox><t:Mailbox><t:Name>b</t:Name></t:Mailbox>",
        rows.get(2).get("ews:To_Aggregate"));
    assertNull(rows.get(1).get("ews:To_Aggregate"));
    // getKeys matches a wildcard pattern against column names without regard to case.
    assertArrayEquals(new String[] {"ews:ResponseClass"}, rows.get(1).getKeys("EWS:Resp*"));
  }

  @Test
  void faultResponseMapsToOneErrorRow() throws Exception {
    String fault = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<s:Body><s:Fault><faultcode>a:ErrorSchemaValidation</faultcode>"
        + "<faultstring>The request failed schema validation.</faultstring></s:Fault></s:Body></s:Envelope>";
    ResponseMapper mapper = new ResponseMapper(new InputParameters());
    Hashtable columns = new Hashtable();
    columns.put(MSG + "/ResponseCode", "ResponseCode");
    // Two paths feed ResponseCode; only the fault path exists in this document.
    columns.put("/Envelope/Body/Fault/faultcode", "ResponseCode");
    columns.put("/Envelope/Body/Fault/faultstring", "MessageText");
    mapper.setPrefix("");
    mapper.mapColumns(columns, "/Envelope/Body/Fault", false);
    mapper.parse(fault);
    // ResponseMapper keeps its rows for getRows instead of writing them into a RequestParams.
    assertEquals(1, mapper.getRows().size());
    assertEquals("a:ErrorSchemaValidation", mapper.getRows().get(0).get("ResponseCode"));
    assertEquals("The request failed schema validation.", mapper.getRows().get(0).get("MessageText"));

    // With "/" as the row path the whole document is one row, and the values are unchanged.
    mapper.mapColumns(columns, "/", false);
    mapper.parse(fault);
    assertEquals("a:ErrorSchemaValidation", mapper.getRows().get(0).get("ResponseCode"));
    // A row path that the fault does not contain gives no rows at all.
    mapper.setRowPath(MSG);
    mapper.parse(fault);
    assertEquals(0, mapper.getRows().size());
  }
}
