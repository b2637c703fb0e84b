/*
 * Loads a table or procedure schema from a bundled .rsd resource on first request and caches it by
 * name. The constructor reads the XML once per row kind, tags each row with its kind and feeds it
 * to MetadataHandler. As a result, rows keeps the raw info and metadata holds the sorted columns
 * and inputs. columnRows, column and summary then read these two views.
 */
package EvriRen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The schema of a table or procedure: its &lt;rsb:info&gt; resource read into info rows (summary,
 * data, input, output), sorted by MetadataHandler into columns and inputs.
 */
public class TableSchema {

  /**
   * Only these names can be found, and their spelling here gives the resource file name.
   */
  static final String[] TABLES = {"Calendar", "Contacts", "DeletedItems", "Drafts", "Folders", "Inbox", "JunkEmail",
      "Outbox", "SentItems", "Tasks"};
  static final String[] PROCEDURES = {"CreateFolder", "DeleteFolder", "GetAttachment", "GetUserOofSettings",
      "SendItem", "UpdateFolder"};
  /**
   * Pairs of an XML attribute name and the info column it fills.
   */
  private static final String[][] ATTRIBUTES = {{"name", "info:name"}, {"xs:type", "info:datatype"},
      {"desc", "info:description"}, {"key", "info:iskey"}, {"readonly", "info:isreadonly"},
      {"columnsize", "info:columnsize"}, {"required", "info:required"}, {"default", "info:default"},
      {"other:fieldURI", "other:fieldURI"}, {"other:fieldIndex", "other:fieldIndex"}, {"other:xpath", "other:xpath"},
      {"title", "info:title"}, {"other:operationname", "other:operationname"},
      {"other:changesdata", "other:changesdata"}};
  /**
   * Keyed without regard to case, and shared by all callers under the lock of find.
   */
  private static final Map<String, TableSchema> LOADED = new TreeMap<String, TableSchema>(String.CASE_INSENSITIVE_ORDER);

  final String name;
  final boolean procedure;
  /** The info rows: the summary first, then data, input and output rows in file order. */
  final List<ResultRow> rows = new ArrayList<ResultRow>();
  final MetadataHandler metadata = new MetadataHandler();

  private TableSchema(String name, boolean procedure, String xml) throws Exception {
    this.name = name;
    this.procedure = procedure;
    for (String type : new String[] {"summary", "data", "input", "output"}) {
      // The summary row comes from /info itself; data, input and output rows come from its attr,
      // input and output children.
      String path = type.equals("summary") ? "/info" : "/info/" + (type.equals("data") ? "attr" : type);
      Hashtable<String, String> columns = new Hashtable<String, String>();
      for (String[] a : ATTRIBUTES) columns.put(path + "@" + a[0], a[1]);
      ResponseReader reader = new ResponseReader(new InputParameters());
      reader.mapColumns(columns, path, false);
      reader.parse(xml);
      for (ResultRow row : reader.getRows()) {
        row.set("info:type", type);
        if (type.equals("data")) {
          row.set("ColumnName", row.get("info:name"));
          row.set("systemdatatype", row.get("info:datatype"));
        }
        rows.add(row);
        // Each row is handed to MetadataHandler as it is read, so metadata is complete once the
        // constructor returns.
        metadata.handleMessage(new RowMessage(new RecordRow(row)));
      }
    }
  }

  /** The schema of a table or procedure by name (any case), or null when there is none. */
  static synchronized TableSchema find(String name, boolean procedure) throws SqlException {
    String[] names = procedure ? PROCEDURES : TABLES;
    for (String n : names) {
      // Matching ignores case, so "inbox" loads and caches "Inbox" from /schemas/Inbox.rsd.
      if (!n.equalsIgnoreCase(name)) continue;
      TableSchema s = LOADED.get(n);
      if (s == null) {
        try (InputStream in = TableSchema.class.getResourceAsStream("/schemas/" + n + ".rsd")) {
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          byte[] buf = new byte[4096];
          for (int k; (k = in.read(buf)) > 0;) b.write(buf, 0, k);
          s = new TableSchema(n, procedure, new String(b.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
          throw new SqlException("The schema of [" + n + "] cannot be read: " + e.getMessage());
        }
        LOADED.put(n, s);
      }
      return s;
    }
    // A name outside the list gives null, not an error.
    return null;
  }

  /** The info rows of the columns. */
  List<ResultRow> columnRows() {
    List<ResultRow> data = new ArrayList<ResultRow>();
    for (ResultRow r : rows) {
      if ("data".equals(r.get("info:type"))) data.add(r);
    }
    return data;
  }

  /** The column info of a column by name (any case), or null. */
  ColumnInfo column(String column) {
    // The first column whose name matches without regard to case wins.
    for (Object c : metadata.columns) {
      if (((ColumnInfo) c).name.equalsIgnoreCase(column)) return (ColumnInfo) c;
    }
    return null;
  }

  String summary(String key) {
    // Summary rows are read first, so the first row is the summary row when the resource has an
    // /info element.
    return rows.get(0).get(key);
  }
}
