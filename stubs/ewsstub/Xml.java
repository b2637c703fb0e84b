/*
 * Parses request bodies with the JDK DOM parser, finds children by local name while ignoring
 * namespace and letter case, and writes mailbox elements back as text. A request with wrongly
 * cased or wrongly namespaced element names is therefore still understood here, where Exchange
 * validates requests against its schema and rejects them.
 */
package ewsstub;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The EWS stand-in's XML helpers: the JDK's DOM parser for requests, lookups by local name, and
 * the writer that puts elements of the mailbox on the wire under the types prefix.
 */
final class Xml {
  static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
  static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";
  static final String MESSAGES = "http://schemas.microsoft.com/exchange/services/2006/messages";

  private Xml() {
  }

  static Document parse(byte[] body) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    return f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
  }

  static String local(Node n) {
    String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    return name.substring(name.indexOf(':') + 1);
  }

  static List<Element> elements(Node parent) {
    List<Element> out = new ArrayList<Element>();
    if (parent != null)
      for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
        if (c.getNodeType() == Node.ELEMENT_NODE)
          out.add((Element) c);
    return out;
  }

  static Element firstElement(Node parent) {
    List<Element> all = elements(parent);
    return all.isEmpty() ? null : all.get(0);
  }

  /** The first child element with this local name (case-insensitive), or null. */
  static Element first(Node parent, String name) {
    for (Element e : elements(parent))
      if (local(e).equalsIgnoreCase(name))
        return e;
    return null;
  }

  /** Follows child steps separated by '/'; null when a step is missing. */
  static Element path(Node parent, String path) {
    Node n = parent;
    for (String step : path.split("/"))
      if ((n = first(n, step)) == null)
        return null;
    return (Element) n;
  }

  static String text(Node parent, String path) {
    Element e = path(parent, path);
    return e == null ? null : e.getTextContent().trim();
  }

  static String attr(Element e, String name) {
    return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name);
  }

  /** Appends (or replaces) a child with this name and text. */
  static Element child(Element parent, String name, String text) {
    Element old = first(parent, name);
    Element c = parent.getOwnerDocument().createElement(name);
    c.setTextContent(text);
    if (old != null)
      parent.replaceChild(c, old);
    else
      parent.appendChild(c);
    return c;
  }

  static String esc(String s) {
    if (s == null)
      return "";
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else if (c == '"') sb.append("&quot;");
      else sb.append(c);
    }
    return sb.toString();
  }

  /** Writes an element and its content with every element under the prefix "t:". */
  static void write(StringBuilder sb, Node n) {
    if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
      sb.append(esc(n.getNodeValue()));
      return;
    }
    if (n.getNodeType() != Node.ELEMENT_NODE)
      return;
    String name = "t:" + local(n);
    sb.append('<').append(name);
    NamedNodeMap attrs = n.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      if (!a.getNodeName().startsWith("xmlns"))
        sb.append(' ').append(local(a)).append("=\"").append(esc(a.getNodeValue())).append('"');
    }
    if (n.getFirstChild() == null) {
      sb.append("/>");
      return;
    }
    sb.append('>');
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      write(sb, c);
    sb.append("</").append(name).append('>');
  }
}
