package EvriRen;

/** One ORDER BY column and its direction. */
public class SortOrder {

  public QueryField column;
  public SortDirection direction;

  public SortOrder(QueryField column, SortDirection direction) {
    this.column = column;
    this.direction = direction;
  }
}
