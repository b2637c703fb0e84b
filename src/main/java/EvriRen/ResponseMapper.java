package EvriRen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Maps an XML response to rows. The column map takes absolute paths (elements matched by local
 * name, "path@Attr" for an attribute) to output names; the row path gives one row per matching
 * element. A column path under the row path is read inside each row; any other path is read from
 * the row's nearest common ancestor with it (so a value of an enclosing element reaches every row).
 * A non-empty prefix is put before output names that carry none, as "prefix:name". Aggregate
 * columns take the markup inside the element and count columns the number of matches.
 */
public class ResponseMapper {
  private final InputParameters context;
  private String prefix = "";
  private Hashtable columns = new Hashtable();
  private Hashtable aggregates = new Hashtable();
  private Hashtable counts = new Hashtable();
  private String rowPath = "/";
  private ArrayList<ResultRow> rows = new ArrayList<ResultRow>();

  public ResponseMapper(InputParameters context) {
    this.context = context;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix == null ? "" : prefix;
  }

  /**
   * Replaces the column map and the row path. The flag is not used.
   */
  public void mapColumns(Hashtable columns, String rowPath, boolean flag) {
    this.columns = columns;
    this.rowPath = rowPath;
  }

  public void setRowPath(String rowPath) {
    this.rowPath = rowPath;
  }

  public void setAggregatePaths(Hashtable aggregates) {
    this.aggregates = aggregates;
  }

  public void setCountPaths(Hashtable counts) {
    this.counts = counts;
  }

  /**
   * Paths that match nothing leave their column unset in either mode.
   */
  public void setStrict(boolean strict) {
  }

  /**
   * Reads the rows of an XML text with the current maps.
   */
  public void parse(String xml) throws ServiceException {
    XmlPath document = new XmlPath(context, xml);
    List<String> rowSteps = XmlPath.steps(rowPath);
    rows = new ArrayList<ResultRow>();
    for (Node rowNode : XmlPath.select(document.getDocument(), rowSteps)) {
      ResultRow row = new ResultRow();
      readColumns(row, rowNode, rowSteps, columns, 0);
      readColumns(row, rowNode, rowSteps, aggregates, 1);
      readColumns(row, rowNode, rowSteps, counts, 2);
      rows.add(row);
    }
  }

  public ArrayList<ResultRow> getRows() {
    return rows;
  }

  /**
   * Pushes every row to the context as an output row.
   */
  public void writeRows() throws ServiceException {
    for (ResultRow row : rows)
      context.pushRow(row);
  }

  /**
   * kind 0 reads text or attribute values, 1 the inner markup, 2 the number of matches.
   */
  private void readColumns(ResultRow row, Node rowNode, List<String> rowSteps, Hashtable map, int kind)
      throws ServiceException {
    for (Enumeration e = map.keys(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      String path = key;
      String attribute = null;
      int at = attributeSign(path);
      if (at >= 0) {
        attribute = path.substring(at + 1);
        path = path.substring(0, at);
      }
      List<String> steps = XmlPath.steps(path);
      int common = 0;
      while (common < steps.size() && common < rowSteps.size() && steps.get(common).equals(rowSteps.get(common)))
        common++;
      Node from = rowNode;
      for (int up = rowSteps.size() - common; up > 0 && from != null; up--)
        from = from.getParentNode();
      if (from == null)
        continue;
      List<Node> matches = XmlPath.select(from, steps.subList(common, steps.size()));
      String value;
      if (kind == 2)
        value = String.valueOf(matches.size());
      else if (matches.isEmpty())
        continue;
      else if (kind == 1)
        value = XmlPath.innerXml(matches.get(0));
      else if (attribute != null)
        value = XmlPath.attribute(matches.get(0), attribute);
      else
        value = matches.get(0).getTextContent();
      if (value != null)
        row.set(outputName((String)map.get(key)), value);
    }
  }

  private String outputName(String name) {
    if (prefix.length() == 0 || name.indexOf(':') >= 0)
      return name;
    return prefix + ":" + name;
  }

  /**
   * The position of the "@" that starts an attribute name, outside any "[...]" test, or -1.
   */
  private static int attributeSign(String path) {
    int depth = 0;
    for (int i = path.length() - 1; i >= 0; i--) {
      char c = path.charAt(i);
      if (c == ']')
        depth++;
      else if (c == '[')
        depth--;
      else if (c == '@' && depth == 0)
        return i;
    }
    return -1;
  }
}
