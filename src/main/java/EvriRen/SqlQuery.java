package EvriRen;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement: its kind (SELECT, INSERT, UPDATE, DELETE or EXEC), its table or procedure,
 * its clause, LIMIT and OFFSET, and its parameters in the order they appear.
 */
public class SqlQuery {

  public String type;
  public String table;
  public final QueryClause clause = new QueryClause();
  public int limit = -1;
  public int offset;
  final List<ValueExpression> parameters = new ArrayList<ValueExpression>();

  public QueryClause getAddClause() {
    return "INSERT".equals(type) ? clause : null;
  }

  public QueryClause getFilterClause() {
    return "SELECT".equals(type) ? clause : null;
  }

  public QueryClause getUpdateClause() {
    return "UPDATE".equals(type) ? clause : null;
  }

  public QueryClause getDeleteClause() {
    return "DELETE".equals(type) ? clause : null;
  }
}
