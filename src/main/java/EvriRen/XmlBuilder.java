package EvriRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an XML fragment from paths of qualified names. A step "name[i]" is the i-th (0-based)
 * sibling of that name, made when missing; a step without an index is the first one. "path@Attr"
 * sets an attribute; otherwise the value is the element's text. Text and attributes are escaped;
 * no declaration and no namespace declarations are written, and several top-level elements are
 * allowed.
 */
public class XmlBuilder {
  private final Element root = new Element(null);

  /**
   * The fragment is written without declaration or indentation whatever the setting.
   */
  public void setFormatted(boolean formatted) {
  }

  public void setDeclared(boolean declared) {
    setFormatted(declared);
  }

  public void setIndent(boolean indent) {
    setFormatted(indent);
  }

  public void add(String path, String value) {
    String attribute = null;
    int at = path.lastIndexOf('@');
    if (at >= 0 && path.indexOf(']', at) < 0) {
      attribute = path.substring(at + 1);
      path = path.substring(0, at);
    }
    Element element = root;
    for (String step : path.split("/")) {
      if (step.length() > 0)
        element = element.child(step);
    }
    if (attribute != null)
      element.attributes.put(attribute, value);
    else
      element.text = value;
  }

  public String toString() {
    StringBuilder out = new StringBuilder();
    for (Element e : root.children)
      e.write(out);
    return out.toString();
  }

  private static class Element {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<String, String>();
    final List<Element> children = new ArrayList<Element>();
    String text;

    Element(String name) {
      this.name = name;
    }

    Element child(String step) {
      int bracket = step.indexOf('[');
      String childName = bracket < 0 ? step : step.substring(0, bracket);
      int index = 0;
      if (bracket >= 0 && step.substring(bracket + 1, step.length() - 1).matches("\\d+"))
        index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
      int seen = 0;
      for (Element c : children) {
        if (c.name.equals(childName) && seen++ == index)
          return c;
      }
      Element made = null;
      for (; seen <= index; seen++) {
        made = new Element(childName);
        children.add(made);
      }
      return made;
    }

    void write(StringBuilder out) {
      out.append('<').append(name);
      for (Map.Entry<String, String> a : attributes.entrySet())
        out.append(' ').append(a.getKey()).append("=\"").append(XmlUtils.escape(a.getValue())).append('"');
      if (text == null && children.isEmpty()) {
        out.append("/>");
        return;
      }
      out.append('>').append(XmlUtils.escape(text));
      for (Element c : children)
        c.write(out);
      out.append("</").append(name).append('>');
    }
  }
}
