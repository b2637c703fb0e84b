package EvriRen;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Path selection over an XML text, parsed with the JDK's parser without namespace checks, so that
 * "p:name" is a plain name. A step with a prefix matches that qualified name; a step without one
 * matches the local name under any prefix. A step may end in "[n]" (1-based position) or
 * "[@attr='value']". Every evaluation is counted.
 */
public class XmlPath {
  private final Document document;
  private int evaluationCount;

  public XmlPath(Object owner, String xml) throws ServiceException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
    catch (Exception e) {
      throw new ServiceException("XmlError", "The XML could not be parsed: " + e.getMessage());
    }
  }

  public int getEvaluationCount() {
    return evaluationCount;
  }

  /**
   * One Hashtable per matched element, in document order, mapping each child element's qualified
   * name to the Vector of the texts of the children with that name.
   */
  public Vector selectNodes(String path) {
    evaluationCount += 2;
    Vector result = new Vector();
    for (Node match : select(document, steps(path))) {
      evaluationCount++;
      Hashtable children = new Hashtable();
      for (Element child : children(match)) {
        Vector texts = (Vector)children.get(child.getTagName());
        if (texts == null)
          children.put(child.getTagName(), texts = new Vector());
        texts.add(child.getTextContent());
      }
      result.add(children);
    }
    return result;
  }

  /**
   * The absolute paths, with 1-based positions among same-named siblings, of the element children of
   * the selected elements; a non-empty filter keeps only children matching it as a step.
   */
  public Vector nodePaths(String path, String filter) {
    evaluationCount += 2;
    Vector result = new Vector();
    for (Node match : select(document, steps(path))) {
      for (Element child : children(match)) {
        if (StringUtils.isNullOrEmpty(filter) || matches(child, filter))
          result.add(pathOf(child));
      }
    }
    return result;
  }

  Document getDocument() {
    return document;
  }

  private static String pathOf(Element e) {
    Node parent = e.getParentNode();
    if (!(parent instanceof Element))
      return "/" + e.getTagName();
    int position = 1;
    for (Node n = e.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
      if (n instanceof Element && ((Element)n).getTagName().equals(e.getTagName()))
        position++;
    }
    return pathOf((Element)parent) + "/" + e.getTagName() + "[" + position + "]";
  }

  /**
   * The non-empty steps of a path, without "." steps.
   */
  static List<String> steps(String path) {
    List<String> steps = new ArrayList<String>();
    for (String step : path.split("/")) {
      if (step.length() > 0 && !step.equals("."))
        steps.add(step);
    }
    return steps;
  }

  /**
   * The nodes reached from a node by following the steps, in document order.
   */
  static List<Node> select(Node from, List<String> steps) {
    List<Node> current = new ArrayList<Node>();
    current.add(from);
    for (String step : steps) {
      List<Node> next = new ArrayList<Node>();
      for (Node node : current) {
        int position = 0;
        for (Element child : children(node)) {
          if (matches(child, step) && atPosition(step, ++position))
            next.add(child);
        }
      }
      current = next;
    }
    return current;
  }

  static List<Element> children(Node node) {
    List<Element> children = new ArrayList<Element>();
    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element)
        children.add((Element)n);
    }
    return children;
  }

  /**
   * The value of the attribute whose qualified or local name is the given one, or null.
   */
  static String attribute(Node node, String name) {
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
      if (nameMatches(attributes.item(i).getNodeName(), name))
        return attributes.item(i).getNodeValue();
    }
    return null;
  }

  /**
   * The markup of the node's children.
   */
  static String innerXml(Node node) throws ServiceException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter out = new StringWriter();
      for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        transformer.transform(new DOMSource(n), new StreamResult(out));
      return out.toString();
    }
    catch (Exception e) {
      throw new ServiceException("XmlError", e.getMessage());
    }
  }

  private static boolean matches(Element e, String step) {
    int bracket = step.indexOf('[');
    String name = bracket < 0 ? step : step.substring(0, bracket);
    if (!name.equals("*") && !nameMatches(e.getTagName(), name))
      return false;
    if (bracket < 0 || !step.startsWith("[@", bracket))
      return true;
    String test = step.substring(bracket + 2, step.lastIndexOf(']'));
    int eq = test.indexOf('=');
    String value = attribute(e, test.substring(0, eq).trim());
    return value != null && value.equals(test.substring(eq + 1).trim().replaceAll("^['\"]|['\"]$", ""));
  }

  private static boolean atPosition(String step, int position) {
    int bracket = step.indexOf('[');
    if (bracket < 0 || step.startsWith("[@", bracket))
      return true;
    return Integer.parseInt(step.substring(bracket + 1, step.indexOf(']', bracket)).trim()) == position;
  }

  private static boolean nameMatches(String qualifiedName, String name) {
    if (name.indexOf(':') >= 0)
      return qualifiedName.equals(name);
    return qualifiedName.substring(qualifiedName.indexOf(':') + 1).equals(name);
  }
}
