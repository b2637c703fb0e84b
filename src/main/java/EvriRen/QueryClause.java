package EvriRen;

import java.util.ArrayList;
import java.util.List;

/** A part of a statement: its columns (selected, inserted or set), its WHERE condition and its ORDER BY. */
public class QueryClause {

  public List fields = new ArrayList();
  public FilterExpression condition;
  public List<SortOrder> orderBy = new ArrayList<SortOrder>();
}
