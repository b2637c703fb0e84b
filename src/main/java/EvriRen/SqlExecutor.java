/*
 * Executes parsed statements by turning them into Exchange Web Services (EWS) operation inputs and
 * shaping the rows those operations return. execute() dispatches on the statement type. SELECT
 * goes to select(), which chooses between fetching rows by item ids and paging through a
 * translated filter, then hands the rows to shape(), which filters, sorts, pages and projects them
 * locally. INSERT, UPDATE and DELETE are checked against the schema and the read-only setting,
 * then built through changeInputs(). EXEC goes to procedure(). The ids of the last insert are kept
 * in generated, which generatedKeys() reports, so that call reflects whichever INSERT this
 * executor ran last.
 */
package EvriRen;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs parsed statements through the EWS operations: the translator turns the statement into the
 * operations' inputs, and their output rows become the result. Conditions the server cannot take
 * (function calls, NOT LIKE, NOT IN, LIKE '%x') are checked here on the rows it returns.
 */
class SqlExecutor {

  /**
   * IsRecurring = true in a Calendar condition with a start and an end asks for the calendar view:
   * the events in that window, which the server gives instead of applying the restriction.
   */
  private static final String CALENDAR_VIEW =
      "fielduri=\"calendar:isrecurring\" /><t:fielduriorconstant><t:constant value=\"true\"";

  /**
   * Supplies the per-connection operation inputs, the Readonly property, the URL given to
   * procedures and the offline or cache mode that select() consults.
   */
  private final InternalConnection connection;

  SqlExecutor(InternalConnection connection) {
    this.connection = connection;
  }

  /**
   * Never returns null: an unknown name raises the error here. It passes false to the lookup,
   * whereas procedure lookups pass true.
   */
  static TableSchema table(String name) throws SqlException {
    TableSchema s = TableSchema.find(name, false);
    if (s == null) throw new SqlException("Unknown table [" + name + "].");
    return s;
  }

  /**
   * A function call is valid when every field among its arguments is, checked recursively, and
   * non-field arguments are skipped. A plain field must name a column of the table.
   */
  private static void check(TableSchema s, QueryField f) throws SqlException {
    if (f instanceof FunctionCall) {
      for (Object a : ((FunctionCall) f).args) {
        if (a instanceof QueryField) check(s, (QueryField) a);
      }
    } else if (s.column(f.name) == null) {
      throw new SqlException("Unknown column [" + f.name + "] in table [" + s.name + "].");
    }
  }

  /**
   * A null condition, meaning no WHERE clause, passes.
   */
  private static void check(TableSchema s, FilterExpression f) throws SqlException {
    if (f instanceof CompositeFilter) {
      check(s, ((CompositeFilter) f).left);
      check(s, ((CompositeFilter) f).right);
    } else if (f != null) {
      check(s, ((ComparisonFilter) f).column);
    }
  }

  /** Puts the bound values of parameters into the text of IN lists, as the translator reads it. */
  private static void bind(FilterExpression f, List<ParamValue> params) throws Exception {
    if (f instanceof CompositeFilter) {
      bind(((CompositeFilter) f).left, params);
      bind(((CompositeFilter) f).right, params);
    } else if (f != null && !((ComparisonFilter) f).list.isEmpty()) {
      StringBuilder text = new StringBuilder("(");
      for (ValueExpression v : ((ComparisonFilter) f).list) {
        // The builder starts as "(", so a length above 1 means an item is already there and a
        // separator is needed.
        text.append(text.length() > 1 ? ", " : "").append('\'').append(v.evaluate(new EvaluationContext(null, params))).append('\'');
      }
      ((ComparisonFilter) f).value.text = text.append(')').toString();
    }
  }

  /**
   * Both a missing expression and an expression that evaluates to null give null.
   */
  private static String valueOf(ValueExpression v, List<ParamValue> params) throws Exception {
    Object o = v == null ? null : v.evaluate(new EvaluationContext(null, params));
    return o == null ? null : o.toString();
  }

  /**
   * The part of a condition the server can take: its comparisons on fields with a field URI, LIKE
   * only as 'x', 'x%' or '%x%'.
   */
  private static FilterExpression serverPart(FilterExpression f, TableSchema s, List<ParamValue> params) throws Exception {
    if (f instanceof CompositeFilter) {
      CompositeFilter c = (CompositeFilter) f;
      FilterExpression l = serverPart(c.left, s, params);
      FilterExpression r = serverPart(c.right, s, params);
      if (l == c.left && r == c.right) return f;
      if (c.logicalOperator == LogicalOperator.Or) return l == null || r == null ? null : new CompositeFilter(c.logicalOperator, l, r);
      return l == null ? r : r == null ? l : new CompositeFilter(c.logicalOperator, l, r);
    }
    ComparisonFilter c = (ComparisonFilter) f;
    // The cast of a null filter yields null, so the null test after it is still reached. Negated
    // operators and function columns are left to the local check.
    if (f == null || c.column instanceof FunctionCall || c.operator.toUpperCase().startsWith("NOT")) return null;
    ResultRow column = null;
    // If several schema rows match the name, the last one decides.
    for (ResultRow r : s.columnRows()) {
      if (r.get("ColumnName").equalsIgnoreCase(c.column.name)) column = r;
    }
    if (column == null || column.get("other:fieldURI") == null) return null;
    if (c.operator.equalsIgnoreCase("LIKE")) {
      String pattern = valueOf(c.value, params);
      // Strips one surrounding pair of % or one trailing % and keeps the pattern only if no
      // wildcard remains. For example, 'ab%' and '%ab%' become ab, which the server takes, while
      // '%ab' or 'a_b' are checked locally. A null pattern becomes "%", so it is also local.
      String inner = pattern == null ? "%" : pattern.replaceAll("^%(.*)%$|^(.*)%$", "$1$2");
      if (inner.contains("%") || inner.contains("_")) return null;
    }
    return f;
  }

  /**
   * The condition without the comparisons that ask for the calendar view (a start from, an end
   * until, IsRecurring = true), which the server answered with the view; the rest is checked here.
   */
  private static FilterExpression besideView(FilterExpression f, TableSchema s, List<ParamValue> params) throws Exception {
    // Only AND chains are walked, so a window comparison under an OR stays in the condition. When
    // both sides are removed the result is null, and shape() then keeps every row.
    if (f instanceof CompositeFilter && ((CompositeFilter) f).logicalOperator == LogicalOperator.And) {
      CompositeFilter c = (CompositeFilter) f;
      FilterExpression l = besideView(c.left, s, params);
      FilterExpression r = besideView(c.right, s, params);
      return l == null ? r : r == null ? l : l == c.left && r == c.right ? f : new CompositeFilter(c.logicalOperator, l, r);
    }
    // Null and function-based comparisons are kept as they are.
    if (!(f instanceof ComparisonFilter) || ((ComparisonFilter) f).column instanceof FunctionCall) return f;
    ComparisonFilter c = (ComparisonFilter) f;
    String uri = null;
    for (ResultRow r : s.columnRows()) {
      if (r.get("ColumnName").equalsIgnoreCase(c.column.name)) uri = r.get("other:fieldURI");
    }
    String op = c.operator;
    // An unknown column leaves uri null, and every equalsIgnoreCase test is then false, so the
    // comparison is kept. For example, Start >= a AND End <= b AND Subject = 'x' reduces to
    // Subject = 'x'.
    boolean view = "calendar:Start".equalsIgnoreCase(uri) ? op.equals(">") || op.equals(">=")
        : "calendar:End".equalsIgnoreCase(uri) ? op.equals("<") || op.equals("<=")
        : "calendar:IsRecurring".equalsIgnoreCase(uri) && (op.equals("=") || op.equals("==")) && "true".equalsIgnoreCase(valueOf(c.value, params));
    return view ? null : f;
  }

  /** The ids a key = value or key IN (...) at the top of the condition asks for, or null. */
  private static String keyIds(FilterExpression f, String key, List<ParamValue> params) throws Exception {
    // An OR anywhere above the key comparison gives null, because ids under an OR cannot bound the
    // result. The left side is searched first.
    if (f instanceof CompositeFilter) {
      CompositeFilter c = (CompositeFilter) f;
      if (c.logicalOperator != LogicalOperator.And) return null;
      String ids = keyIds(c.left, key, params);
      return ids != null ? ids : keyIds(c.right, key, params);
    }
    ComparisonFilter c = (ComparisonFilter) f;
    if (c == null || !c.column.name.equalsIgnoreCase(key) || c.column instanceof FunctionCall) return null;
    String op = c.operator.toUpperCase();
    // IN returns the list text that bind() wrote, for example "('a', 'b')". = gives a single-item
    // list of the same shape, for example "('X')".
    if (op.equals("IN")) return c.value.text;
    return op.equals("=") || op.equals("==") ? "('" + valueOf(c.value, params) + "')" : null;
  }

  private static String message(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  /** Runs an operation with its inputs and returns the rows it pushed. */
  static List<ResultRow> run(ExchangeOperation operation, InputParameters inputs) throws SQLException {
    // Any failure of the operation, of whatever type, surfaces as the driver's SQL error carrying
    // its message.
    try {
      InputParameters.run(operation, inputs);
    } catch (Exception e) {
      throw new SqlException(message(e));
    }
    return inputs.getResults();
  }

  /** The connection's inputs, the folder and the table's fields, as the operations read them. */
  RequestParams inputs(TableSchema s) {
    // Each schema column adds one group of field entries. Missing URI, index or xpath values are
    // sent as empty strings, and the index is sent under both index names.
    RequestParams p = new RequestParams();
    for (Map.Entry<String, String> e : connection.operationInputs().entrySet()) p.set(e.getKey(), e.getValue());
    p.set("foldername", s.name.toLowerCase());
    p.set("select", "*");
    for (ResultRow c : s.columnRows()) {
      p.set("fieldname#", c.get("info:name"));
      p.set("fielduri#", c.get("other:fieldURI") == null ? "" : c.get("other:fieldURI"));
      p.set("fieldindex#", c.get("other:fieldIndex") == null ? "" : c.get("other:fieldIndex"));
      p.set("fieldotherindex#", c.get("other:fieldIndex") == null ? "" : c.get("other:fieldIndex"));
      p.set("fieldotherxpath#", c.get("other:xpath") == null ? "" : c.get("other:xpath"));
    }
    return p;
  }

  /** A row's values by column name, for the evaluation of conditions and functions. */
  private static Map<String, Object> named(List<ColumnInfo> columns, Object[] values) {
    // Case-insensitive, so conditions match columns however the statement spells them. If two
    // columns share a name, the later value wins.
    Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    for (int i = 0; i < values.length; i++) row.put(columns.get(i).name, values[i]);
    return row;
  }

  /** Runs a statement: a ResultSet for SELECT and EXEC, the count of changed rows otherwise. */
  Object execute(SqlQuery q, List<ParamValue> params, Statement statement) throws SQLException {
    // SELECT is dispatched outside the try because select() does its own wrapping. Everything else
    // rethrows SQL errors unchanged and wraps any other failure.
    if (q.type.equals("SELECT")) return select(q, params, statement);
    try {
      if (q.type.equals("EXEC")) return procedure(q, params, statement);
      TableSchema s = table(q.table);
      // Refused before any column check or server call.
      refuseIfReadonly(q.type + " on " + s.name);
      for (Object f : q.clause.fields) {
        check(s, (QueryField) f);
        // check() above has already proved that the column exists, so this lookup is not null.
        if ("true".equalsIgnoreCase(s.column(((QueryField) f).name).isReadOnly)) {
          throw new SqlException("The column [" + ((QueryField) f).name + "] of [" + s.name + "] is read-only.");
        }
      }
      check(s, q.clause.condition);
      // Binding must come before insert() or change(), because the ids of an UPDATE or DELETE are
      // read from the IN text it writes.
      bind(q.clause.condition, params);
      return q.type.equals("INSERT") ? insert(s, q, params) : change(s, q, params);
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SqlException(message(e));
    }
  }

  private void refuseIfReadonly(String what) throws SqlException {
    if ("true".equalsIgnoreCase(connection.getProperty("Readonly"))) {
      throw new SqlException("The connection is read-only (Readonly=true): " + what + " is refused.");
    }
  }

  /** The operation's inputs for a change: the connection's, the table's columns and the translated _query. */
  private RequestParams changeInputs(TableSchema s, SqlQuery q, List<ParamValue> params, ResultRow query) throws Exception {
    // When q is given, the query row receives the translation of each function key plus the
    // parent-folder and change-key keys. With a null q it keeps only the keys the caller set, as
    // procedure() does for the add and update lists. The row is exposed as _query and the
    // connection's inputs as _connection.
    RequestParams p = new RequestParams();
    for (Map.Entry<String, String> e : connection.operationInputs().entrySet()) p.set(e.getKey(), e.getValue());
    p.set("foldername", s.name.toLowerCase());
    p.setColumns(s.name, s.columnRows().toArray(new ResultRow[0]));
    query.set("table", s.name);
    if (q != null) {
      ExchangeQueryTranslator translator = new ExchangeQueryTranslator();
      List<String> keys = translator.getFunctionNames();
      keys.add(ExchangeQueryTranslator.PARENT_FOLDER_ID_KEY);
      keys.add(ExchangeQueryTranslator.ITEM_CHANGE_KEY_KEY);
      keys.add(ExchangeQueryTranslator.FOLDER_CHANGE_KEY_KEY);
      for (String key : keys) query.set(key, translator.translate(key, new QueryContext(s.columnRows(), params, q)));
    }
    LanguageService language = new LanguageService();
    language.setVariable("_query", query);
    ResultRow owner = new ResultRow();
    owner.set("connectionobject", connection.url);
    for (Map.Entry<String, String> e : connection.operationInputs().entrySet()) owner.set(e.getKey(), e.getValue());
    language.setVariable("_connection", owner);
    p.setService("language.service", language);
    return p;
  }

  /** INSERT: ExchangeItemCreator for items, CreateFolder through EwsOperationHandler for Folders. */
  private Integer insert(TableSchema s, SqlQuery q, List<ParamValue> params) throws Exception {
    // Cleared first, so a failed insert leaves generatedKeys() empty rather than showing an
    // earlier insert's ids.
    generated.clear();
    SqlQuery fields = new SqlQuery();
    fields.type = q.type;
    fields.table = q.table;
    for (Object o : q.clause.fields) {
      // a NULL value gives the new item no value for that field
      QueryField f = (QueryField) o;
      // ParentFolderId is kept out of the field list. For Folders it is translated separately from
      // the full statement below.
      if (!f.name.equalsIgnoreCase("ParentFolderId") && valueOf(f.value, params) != null) fields.clause.fields.add(o);
    }
    List<ResultRow> rows;
    if (s.name.equals("Folders")) {
      RequestParams p = changeInputs(s, fields, params, new ResultRow());
      String parent = new ExchangeQueryTranslator().translate(ExchangeQueryTranslator.PARENT_FOLDER_ID_KEY,
          new QueryContext(s.columnRows(), params, q));
      if (parent.length() > 0) p.set("parentfolderid", parent);
      p.set("parentfoldername", "msgfolderroot");
      p.set("operationname", "ewsCreateFolder");
      rows = run(new EwsOperationHandler(), p);
    } else {
      // For items the statement is not translated as a whole. Each non-null field is translated
      // alone, and its value is the part of the ADD result after the first '|'. For example,
      // "Subject|Hello" gives Hello, and a result with no '|' is used whole.
      RequestParams p = changeInputs(s, null, params, new ResultRow());
      ExchangeQueryTranslator translator = new ExchangeQueryTranslator();
      for (Object o : fields.clause.fields) {
        SqlQuery one = new SqlQuery();
        one.type = "INSERT";
        one.clause.fields.add(o);
        String add = translator.translate(ExchangeQueryTranslator.ADD_KEY, new QueryContext(s.columnRows(), params, one));
        // This relies on columnRows() listing the schema rows in the same order as
        // metadata.columns.
        ResultRow column = s.columnRows().get(s.metadata.columns.indexOf(s.column(((QueryField) o).name)));
        p.set("fieldname#", column.get("info:name"));
        p.set("fieldotherxpath#", column.get("other:xpath"));
        p.set("fieldotherindex#", column.get("other:fieldIndex") == null ? "" : column.get("other:fieldIndex"));
        p.set("fieldvalue#", add.substring(add.indexOf('|') + 1));
      }
      rows = run(new ExchangeItemCreator(), p);
    }
    // A returned key counts as an id when, lowercased, it is itemid, folderid or id, optionally
    // after a prefix ending in ':'. For example, t:ItemId counts but ParentFolderId does not. One
    // row is reported as inserted regardless of what comes back.
    for (ResultRow r : rows) {
      for (String key : r.getKeys("*")) {
        if (key.toLowerCase().matches("(.*:)?(itemid|folderid|id)")) generated.add(r.get(key));
      }
    }
    return 1;
  }

  /** The ids of a key column that an UPDATE or DELETE names in its WHERE clause. */
  private static List<String> ids(FilterExpression condition, String key, List<ParamValue> params, String what) throws Exception {
    String ids = keyIds(condition, key, params);
    if (ids == null) throw new SqlException(what + " needs " + key + " = value (or " + key + " IN (...)) in its WHERE clause.");
    List<String> list = new ArrayList<String>();
    // For example, "('a', 'b')" becomes [a, b], and blank pieces are dropped.
    for (String id : ids.replace("(", "").replace(")", "").replace("'", "").split(",")) {
      if (id.trim().length() > 0) list.add(id.trim());
    }
    return list;
  }

  /** UPDATE and DELETE, once for each id the WHERE clause names. */
  private Integer change(TableSchema s, SqlQuery q, List<ParamValue> params) throws Exception {
    // Each id gets its own inputs and a fresh query row, because the translated change key lands
    // in that row. The item DELETE reads that key back from it. The count returned is the number
    // of ids named, not a figure from the server.
    boolean folders = s.name.equals("Folders");
    String key = folders ? "FolderId" : "ItemId";
    int count = 0;
    for (String id : ids(q.clause.condition, key, params, q.type + " on " + s.name)) {
      ResultRow query = new ResultRow();
      RequestParams p = changeInputs(s, q, params, query);
      p.set(key, id);
      if (folders) {
        p.set("operationname", q.type.equals("UPDATE") ? "ewsUpdateFolder" : "ewsDeleteFolder");
        run(new EwsOperationHandler(), p);
      } else if (q.type.equals("UPDATE")) {
        run(new ExchangeUpdateOperation(), p);
      } else {
        p.set("itemchangekey", query.get(ExchangeQueryTranslator.ITEM_CHANGE_KEY_KEY));
        run(new DeleteItemCommand(), p);
      }
      count++;
    }
    return count;
  }

  /** EXEC and {call}: the procedure's inputs checked against its schema, run by EwsOperationHandler. */
  private RowsResultSet procedure(SqlQuery q, List<ParamValue> params, Statement statement) throws Exception {
    TableSchema proc = TableSchema.find(q.table, true);
    if (proc == null) throw new SqlException("Unknown procedure [" + q.table + "].");
    // Only procedures whose schema marks them as changing data are refused on a read-only
    // connection.
    if ("true".equals(proc.summary("other:changesdata"))) refuseIfReadonly("the procedure " + proc.name);
    Map<String, String> inputs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    List<ParameterInfo> declared = new ArrayList<ParameterInfo>();
    for (Object o : proc.metadata.inputs) {
      if (((ParameterInfo) o).type.equals("input")) declared.add((ParameterInfo) o);
    }
    for (int i = 0; i < q.clause.fields.size(); i++) {
      QueryField f = (QueryField) q.clause.fields.get(i);
      String name = f.name;
      // An unnamed value takes the name of the declared input at its position. Past the last
      // declared input the name stays null, and the error then reports the position, counting from
      // 1.
      if (name == null && i < declared.size()) name = declared.get(i).name;
      boolean known = false;
      for (ParameterInfo d : declared) known |= d.name.equalsIgnoreCase(name);
      if (!known) throw new SqlException("The procedure [" + proc.name + "] has no input [" + (name == null ? i + 1 : name) + "].");
      String value = valueOf(f.value, params);
      if (value != null) inputs.put(name, value);
    }
    for (ParamValue p : params) {
      // Applied after the call's own values, so a value bound by name overrides the same input
      // given in the call text.
      if (p.name.startsWith("@") && p.value != null) inputs.put(p.name.substring(1), p.value.toString());
    }
    for (ParameterInfo d : declared) {
      // A default fills only an input that is still missing. A required input with no value and no
      // default stops the call before any server request.
      if (!inputs.containsKey(d.name) && d.defaultValue != null) inputs.put(d.name, d.defaultValue);
      if (!inputs.containsKey(d.name) && d.required.equals("true")) {
        throw new SqlException("The procedure [" + proc.name + "] needs its input [" + d.name + "].");
      }
    }
    ResultRow query = new ResultRow();
    StringBuilder names = new StringBuilder();
    StringBuilder values = new StringBuilder();
    // Only these two inputs feed the add and update lists. For example, DisplayName=A and
    // FolderClass=B give "DisplayName,FolderClass|A,B", and with neither present both lists are
    // empty.
    for (String field : new String[] {"DisplayName", "FolderClass"}) {
      if (inputs.containsKey(field)) {
        names.append(names.length() > 0 ? "," : "").append(field);
        values.append(values.length() > 0 ? "," : "").append(inputs.get(field));
      }
    }
    String list = names.length() > 0 ? names + "|" + values : "";
    query.set(ExchangeQueryTranslator.ADD_KEY, list);
    query.set(ExchangeQueryTranslator.UPDATE_KEY, list);
    RequestParams p = changeInputs(table("Folders"), null, params, query);
    for (Map.Entry<String, String> e : inputs.entrySet()) p.set(e.getKey(), e.getValue());
    p.set("operationname", proc.summary("other:operationname"));
    List<ResultRow> rows = run(new EwsOperationHandler(), p);
    // The result columns are the declared outputs first, then every other key the rows carry in
    // first-seen order, all typed as string. A row that lacks a key holds null there.
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    List<String> keys = new ArrayList<String>();
    for (Object o : proc.metadata.inputs) {
      if (((ParameterInfo) o).type.equals("output")) keys.add(((ParameterInfo) o).name);
    }
    for (ResultRow r : rows) {
      for (String k : r.getKeys("*")) {
        if (!keys.contains(k)) keys.add(k);
      }
    }
    for (String k : keys) {
      ColumnInfo c = new ColumnInfo();
      c.name = k;
      c.dataType = "string";
      columns.add(c);
    }
    List<Object[]> out = new ArrayList<Object[]>();
    for (ResultRow r : rows) {
      Object[] v = new Object[keys.size()];
      for (int i = 0; i < v.length; i++) v[i] = r.get(keys.get(i));
      out.add(v);
    }
    return new RowsResultSet(statement, proc.name, columns, out);
  }

  /** The ids the last INSERT made. */
  RowsResultSet generatedKeys(Statement statement) {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    ColumnInfo id = new ColumnInfo();
    id.name = "Id";
    columns.add(id);
    List<Object[]> rows = new ArrayList<Object[]>();
    for (String key : generated) rows.add(new Object[] {key});
    return new RowsResultSet(statement, "", columns, rows);
  }

  /**
   * The metadata of a statement's parameters: a procedure's inputs and outputs from its schema (the
   * first ones only, when a call passes its values by position), or else the column each '?' is
   * compared with or set to.
   */
  java.sql.ParameterMetaData parameterMetaData(SqlQuery q) throws SQLException {
    List<ResultRow> rows = new ArrayList<ResultRow>();
    // The call counts as positional only when it has at least one value and none of them is named.
    // The metadata is then told the count of values given.
    if (q.type.equals("EXEC")) {
      TableSchema proc = TableSchema.find(q.table, true);
      if (proc == null) throw new SqlException("Unknown procedure [" + q.table + "].");
      rows.addAll(proc.rows);
      ProcedureParameterMetadata m = new ProcedureParameterMetadata(rows);
      boolean positional = !q.clause.fields.isEmpty();
      for (Object f : q.clause.fields) positional &= ((QueryField) f).name == null;
      if (positional) m.setParameterCount(q.clause.fields.size());
      return m;
    }
    TableSchema s = table(q.table);
    // For a table statement the table's first schema row comes first, followed by one input row
    // per '?' in the statement.
    rows.add(s.rows.get(0));
    List<Object[]> markers = new ArrayList<Object[]>();
    for (Object f : q.clause.fields) markers.add(new Object[] {((QueryField) f).value, ((QueryField) f).name});
    markers(q.clause.condition, markers);
    for (ValueExpression v : q.parameters) {
      ResultRow row = new ResultRow();
      row.set("info:name", v.text);
      row.set("info:type", "input");
      // Markers pair each value expression from the SET fields and the condition, including IN
      // items, with its column. They are matched by identity, so a '?' that is never compared with
      // a known column gets no data type.
      for (Object[] m : markers) {
        if (m[0] == v && s.column((String) m[1]) != null) row.set("info:datatype", s.column((String) m[1]).dataType);
      }
      rows.add(row);
    }
    return new ProcedureParameterMetadata(rows);
  }

  private static void markers(FilterExpression f, List<Object[]> markers) {
    if (f instanceof CompositeFilter) {
      markers(((CompositeFilter) f).left, markers);
      markers(((CompositeFilter) f).right, markers);
    } else if (f != null) {
      ComparisonFilter c = (ComparisonFilter) f;
      markers.add(new Object[] {c.value, c.column.name});
      for (ValueExpression v : c.list) markers.add(new Object[] {v, c.column.name});
    }
  }

  /**
   * Written only by insert() and read by generatedKeys().
   */
  private final List<String> generated = new ArrayList<String>();

  /** Runs a SELECT: the one place where the rows of a query are fetched and shaped. */
  RowsResultSet select(SqlQuery q, List<ParamValue> params, Statement statement) throws SQLException {
    // Checks the columns, IN bindings and offline mode before any request. Offline, shape() serves
    // cached rows without contacting the server.
    TableSchema s = table(q.table);
    for (Object f : q.clause.fields) check(s, (QueryField) f);
    for (SortOrder o : q.clause.orderBy) check(s, o.column);
    check(s, q.clause.condition);
    List<ResultRow> found = new ArrayList<ResultRow>();
    boolean serverSorted = true;
    boolean calendarView = false;
    try {
      bind(q.clause.condition, params);
      if (DataCache.isOffline(connection)) return shape(q, params, statement, s, null, false, false);
      SqlQuery sent = new SqlQuery();
      sent.type = q.type;
      sent.table = q.table;
      sent.clause.fields = q.clause.fields;
      sent.clause.orderBy = q.clause.orderBy;
      sent.clause.condition = serverPart(q.clause.condition, s, params);
      QueryContext context = new QueryContext(s.columnRows(), params, sent);
      ExchangeQueryTranslator translator = new ExchangeQueryTranslator();
      boolean folders = s.name.equals("Folders");
      // An ItemId equality or IN on a non-folder table fetches those items directly, which returns
      // them unsorted, so shape() sorts locally.
      String ids = folders ? null : keyIds(q.clause.condition, "ItemId", params);
      RequestParams base = inputs(s);
      if (ids != null) {
        base.set("itemid", ids);
        found = run(new GetItemService(), base);
        serverSorted = false;
      } else {
        String filter = translator.translate(ExchangeQueryTranslator.FILTER_KEY, context);
        base.set("filter", filter);
        // In the calendar view the server does not honour the sort order, so it is applied
        // locally.
        calendarView = filter.toLowerCase().contains(CALENDAR_VIEW);
        serverSorted = !calendarView;
        base.set("sortorder", translator.translate(ExchangeQueryTranslator.ORDER_KEY, context));
        String parent = translator.translate(ExchangeQueryTranslator.PARENT_FOLDER_ID_KEY, context);
        if (parent.length() > 0) {
          base.set("parentfolderid", parent);
        } else if (folders) {
          base.set("parentfoldername", "msgfolderroot");
          base.set("traversal", "Deep");
        }
        // Only when the server received the whole condition can its row count stop the paging. For
        // example, offset 10 and limit 5 stop once 15 rows are gathered. Otherwise local filtering
        // may drop rows, so every page is fetched.
        boolean exact = sent.clause.condition == q.clause.condition;
        int wanted = q.limit >= 0 && exact ? q.offset + q.limit : -1;
        for (int next = 0; ; ) {
          RequestParams page = new RequestParams(base);
          page.set("nextpage", String.valueOf(next));
          String last = null;
          String offset = null;
          for (ResultRow r : run(folders ? new FindFolderCommand() : new FindItemOperation(), page)) {
            // Rows carrying the paging marker, with or without the ews: prefix, are bookkeeping,
            // not data, and are never added to found.
            String l = r.get("IncludesLastItemInRange") != null ? r.get("IncludesLastItemInRange") : r.get("ews:IncludesLastItemInRange");
            if (l == null) {
              found.add(r);
            } else {
              last = l;
              offset = r.get("IndexedPagingOffset") != null ? r.get("IndexedPagingOffset") : r.get("ews:IndexedPagingOffset");
            }
          }
          // Paging stops when no marker arrived, when the server says the range is complete, when
          // it gives no offset, or when enough rows are gathered.
          if (last == null || "true".equalsIgnoreCase(last) || offset == null || wanted >= 0 && found.size() >= wanted) break;
          int n = Integer.parseInt(offset);
          // An offset that does not advance would request the same page forever, so it also ends
          // the loop.
          if (n <= next) break;
          next = n;
        }
      }
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SqlException(message(e));
    }
    return shape(q, params, statement, s, found, serverSorted, calendarView);
  }

  /**
   * Filters, sorts, pages and projects the rows an operation returned, which AutoCache stores; with
   * no rows found (Offline) the cached rows.
   */
  private RowsResultSet shape(SqlQuery q, List<ParamValue> params, Statement statement, TableSchema s,
      List<ResultRow> found, boolean serverSorted, boolean calendarView) throws SQLException {
    final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (Object c : s.metadata.columns) columns.add((ColumnInfo) c);
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      List<Object[]> all = found == null ? DataCache.read(connection, s.name, columns) : new ArrayList<Object[]>();
      for (int n = 0; found != null && n < found.size(); n++) {
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) values[i] = found.get(n).get("ews:" + columns.get(i).name);
        all.add(values);
      }
      if (found != null && DataCache.isAutoCache(connection)) DataCache.store(connection, s.name, columns, all);
      FilterExpression condition = calendarView ? besideView(q.clause.condition, s, params) : q.clause.condition;
      for (Object[] values : all) {
        if (condition == null || condition.matches(new EvaluationContext(named(columns, values), params))) {
          rows.add(values);
        }
      }
      // Only the first ORDER BY column is applied locally. Nulls sort before values, and Desc
      // reverses the whole order, putting them last.
      if (!serverSorted && !q.clause.orderBy.isEmpty()) {
        final SortOrder o = q.clause.orderBy.get(0);
        final int at = columns.indexOf(s.column(o.column.name));
        Collections.sort(rows, (a, b) -> {
          int c = a[at] == null ? (b[at] == null ? 0 : -1) : b[at] == null ? 1
              : ComparisonFilter.compare(a[at].toString(), b[at].toString());
          return o.direction == SortDirection.Desc ? -c : c;
        });
      }
      // For example, with 7 rows, offset 5 and limit 5 give rows 5 and 6, and offset 10 gives
      // none. A negative limit keeps everything from the offset.
      int from = Math.min(q.offset, rows.size());
      int to = q.limit >= 0 ? Math.min(rows.size(), from + q.limit) : rows.size();
      rows = new ArrayList<Object[]>(rows.subList(from, to));
      if (q.clause.fields.isEmpty()) return new RowsResultSet(statement, s.name, columns, rows);
      List<ColumnInfo> selected = new ArrayList<ColumnInfo>();
      for (Object o : q.clause.fields) {
        QueryField f = (QueryField) o;
        ColumnInfo c = new ColumnInfo();
        // Function results, which match no column, are described as read-only strings with no
        // size.
        ColumnInfo of = f instanceof FunctionCall ? null : s.column(f.name);
        c.name = of == null ? f.name : of.name;
        c.dataType = of == null ? "string" : of.dataType;
        c.columnSize = of == null ? null : of.columnSize;
        c.isReadOnly = of == null ? "true" : of.isReadOnly;
        c.alias = f.alias;
        selected.add(c);
      }
      List<Object[]> projected = new ArrayList<Object[]>();
      for (Object[] values : rows) {
        EvaluationContext context = new EvaluationContext(named(columns, values), params);
        Object[] out = new Object[selected.size()];
        // Each selected field, plain or function, is evaluated against the row's values by name,
        // so an expression can use any column of the table.
        for (int i = 0; i < out.length; i++) out[i] = ((QueryField) q.clause.fields.get(i)).evaluate(context);
        projected.add(out);
      }
      return new RowsResultSet(statement, s.name, selected, projected);
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SqlException(message(e));
    }
  }
}
