package EvriRen;

import java.util.List;

/** What the translator reads: the table's schema rows, the bound parameters and the parsed statement. */
public class QueryContext {

  public Object schema;
  public List<ParamValue> params;
  public SqlQuery query;

  public QueryContext(Object schema, List<ParamValue> params, SqlQuery query) {
    this.schema = schema;
    this.params = params;
    this.query = query;
  }
}
