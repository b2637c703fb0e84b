/*
 * Evaluates EWS restrictions and sort orders in memory against DOM items, reading a property's
 * text leaves through its FieldURI or IndexedFieldURI. An ExtendedFieldURI path yields no values
 * here, so Exists on it is false and comparisons on it never match, whereas Exchange does look
 * extended properties up.
 */
package ewsstub;

import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stands in for the EWS server's search: finds a property of an item or folder by its field
 * URI, evaluates a Restriction on it, and sorts by a SortOrder.
 */
final class Query {
  private Query() {
  }

  /** The element holding a property, by FieldURI and FieldIndex, or null when it is not set. */
  static Element field(Element item, String uri, String index) {
    String name = uri.substring(uri.indexOf(':') + 1);
    String sub = null;
    if (name.indexOf(':') >= 0) {
      sub = name.substring(name.indexOf(':') + 1);
      name = name.substring(0, name.indexOf(':'));
    }
    if (index == null || index.isEmpty())
      return Xml.first(item, name);
    Element container = container(item, name);
    for (Element e : Xml.elements(container))
      if (index.equals(e.getAttribute("Key")))
        return sub == null ? e : Xml.first(e, sub);
    return null;
  }

  /** The element that holds the entries of an indexed property (EmailAddress: EmailAddresses). */
  static Element container(Element item, String base) {
    for (Element e : Xml.elements(item))
      if (Xml.local(e).equalsIgnoreCase(base + "es") || Xml.local(e).equalsIgnoreCase(base + "s"))
        return e;
    return null;
  }

  /** The field path element (FieldURI, IndexedFieldURI, ExtendedFieldURI) among the children. */
  static Element fieldRef(Element parent) {
    for (Element e : Xml.elements(parent))
      if (Xml.local(e).endsWith("FieldURI"))
        return e;
    return null;
  }

  /** The values of a property; a list of leaves for properties with parts (recipients). */
  static List<String> values(Element item, Element ref) {
    Element f = ref == null || !"FieldURI|IndexedFieldURI".contains(Xml.local(ref)) ? null
        : field(item, ref.getAttribute("FieldURI"), ref.getAttribute("FieldIndex"));
    List<String> out = new ArrayList<String>();
    leaves(f, out);
    return out;
  }

  private static void leaves(Element f, List<String> out) {
    if (f == null)
      return;
    List<Element> kids = Xml.elements(f);
    if (kids.isEmpty())
      out.add(f.getTextContent().trim().isEmpty() && f.hasAttribute("Id") ? f.getAttribute("Id") : f.getTextContent().trim());
    for (Element k : kids)
      leaves(k, out);
  }

  static boolean matches(Element r, Element item) throws Operations.Fault {
    String op = Xml.local(r);
    List<Element> kids = Xml.elements(r);
    if (op.equals("And") || op.equals("Or")) {
      for (Element k : kids)
        if (matches(k, item) != op.equals("And"))
          return !op.equals("And");
      return op.equals("And");
    }
    if (op.equals("Not") && kids.size() == 1)
      return !matches(kids.get(0), item);
    List<String> values = values(item, fieldRef(r));
    if (op.equals("Exists"))
      return !values.isEmpty();
    if (op.equals("Contains"))
      return contains(values, Xml.attr(Xml.first(r, "Constant"), "Value"), r.getAttribute("ContainmentMode"),
          r.getAttribute("ContainmentComparison"));
    Element other = Xml.first(r, "FieldURIOrConstant");
    String c = Xml.attr(Xml.first(other, "Constant"), "Value");
    if (c == null && other != null) {
      List<String> v = values(item, fieldRef(other));
      c = v.isEmpty() ? null : v.get(0);
    }
    String[] ops = {"IsEqualTo", "IsNotEqualTo", "IsLessThan", "IsLessThanOrEqualTo", "IsGreaterThan", "IsGreaterThanOrEqualTo"};
    int which = -1;
    for (int i = 0; i < ops.length; i++)
      if (ops[i].equals(op))
        which = i;
    if (which < 0 || other == null)
      throw new Operations.Fault("ErrorSchemaValidation", "The restriction element '" + op + "' is not valid here.");
    if (c == null)
      return false;
    for (String v : values) {
      int d = compare(v, c);
      boolean hit = which == 0 ? d == 0 : which == 1 ? d != 0 : which == 2 ? d < 0 : which == 3 ? d <= 0
          : which == 4 ? d > 0 : d >= 0;
      if (hit)
        return true;
    }
    return false;
  }

  private static boolean contains(List<String> values, String c, String mode, String comparison) {
    if (c == null)
      return false;
    for (String v : values) {
      String a = fold(v, comparison), b = fold(c, comparison);
      boolean hit;
      if (mode.equals("FullString"))
        hit = a.equals(b);
      else if (mode.equals("Prefixed"))
        hit = a.startsWith(b);
      else if (mode.equals("PrefixOnWords"))
        hit = a.startsWith(b) || a.contains(" " + b);
      else
        hit = a.contains(b);
      if (hit)
        return true;
    }
    return false;
  }

  private static String fold(String s, String comparison) {
    if (comparison.contains("NonSpac"))
      s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{Mn}", "");
    return comparison.contains("IgnoreCase") || comparison.startsWith("Loose") ? s.toLowerCase() : s;
  }

  /** Compares as instants when both are xs:dateTime, as numbers, else as text ignoring case. */
  static int compare(String a, String b) {
    Long x = instant(a), y = instant(b);
    if (x != null && y != null)
      return x.compareTo(y);
    try {
      // Any two texts that parse as numbers compare numerically whatever the property's type, so
      // "10" is greater than "9" even for a string property such as a subject, where Exchange
      // compares by the property's declared type.
      return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
    } catch (NumberFormatException e) {
      return a.compareToIgnoreCase(b);
    }
  }

  /** Milliseconds of an ISO date or date-time (no offset is UTC), or null. */
  static Long instant(String s) {
    if (s == null || s.length() < 10 || s.charAt(4) != '-' || !Character.isDigit(s.charAt(0)))
      return null;
    String t = s.length() == 10 ? s + "T00:00:00" : s.replace(' ', 'T');
    try {
      TemporalAccessor p = DateTimeFormatter.ISO_DATE_TIME.parseBest(t, OffsetDateTime::from, LocalDateTime::from);
      return p instanceof OffsetDateTime ? ((OffsetDateTime) p).toInstant().toEpochMilli()
          : ((LocalDateTime) p).toInstant(ZoneOffset.UTC).toEpochMilli();
    } catch (DateTimeParseException e) {
      return null;
    }
  }

  /** Sorts rendered entries by the SortOrder's FieldOrder elements, first one first. */
  static void sort(List<Element> rendered, Element sortOrder) {
    List<Element> orders = Xml.elements(sortOrder);
    Collections.reverse(orders);
    for (final Element o : orders) {
      final Element ref = fieldRef(o);
      final int sign = "Descending".equals(o.getAttribute("Order")) ? -1 : 1;
      Collections.sort(rendered, (p, q) -> {
        List<String> a = values(p, ref), b = values(q, ref);
        if (a.isEmpty() || b.isEmpty())
          return sign * (a.isEmpty() ? (b.isEmpty() ? 0 : -1) : 1);
        return sign * compare(a.get(0), b.get(0));
      });
    }
  }
}
