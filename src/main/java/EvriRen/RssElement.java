package EvriRen;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An element of an RSS document: its name, text, attributes and child elements (the Vector's
 * items). Values are read and set by child name, "name@attr" addressing an attribute of the child.
 */
public class RssElement extends Vector implements Cloneable {
	protected boolean dirty;
	private String name;
	private String value;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	public RssElement(String name, String value) {
		this.name = name;
		this.value = value == null ? "" : value;
	}

	/** Loads the parsed element with all its child elements. */
	RssElement(XmlAttributeReader r, XmlNode e, boolean validate) {
		load(r, e, validate);
		for (XmlNode child = e.firstChild(); child != null; child = child.nextSibling())
			add(new RssElement(r, child, validate));
	}

	/** Takes the element's name, attributes and (when it has no child elements) text. */
	void load(XmlAttributeReader r, XmlNode e, boolean validate) {
		name = e.getQualifiedName();
		for (Object a : e.attributes)
			attributes.put(((XmlAttribute) a).getName(), ((XmlAttribute) a).getValue());
		value = e.getChildCount() == 0 ? e.getText() : "";
	}

	void reset() {
		removeAllElements();
		attributes.clear();
		value = "";
		dirty = true;
	}

	private RssElement child(String childName) {
		for (int i = 0; i < size(); i++)
			if (elementAt(i) instanceof RssElement && ((RssElement) elementAt(i)).name.equals(childName))
				return (RssElement) elementAt(i);
		return null;
	}

	/** The text of the child, or the "child@attr" attribute; "" when missing. */
	String getValue(String path) {
		int at = path.indexOf('@');
		RssElement c = child(at < 0 ? path : path.substring(0, at));
		String v = c == null ? null : at < 0 ? c.value : c.attributes.get(path.substring(at + 1));
		return v == null ? "" : v;
	}

	/** Sets the child's text or attribute, adding the child unless the value is empty; "" removes an attribute. */
	void setValue(String path, String v) {
		int at = path.indexOf('@');
		String childName = at < 0 ? path : path.substring(0, at);
		RssElement c = child(childName);
		if (c == null) {
			if (v == null || v.length() == 0)
				return;
			c = new RssElement(childName, "");
			add(c);
		}
		if (at < 0)
			c.value = v == null ? "" : v;
		else if (v == null || v.length() == 0)
			c.attributes.remove(path.substring(at + 1));
		else
			c.attributes.put(path.substring(at + 1), v);
		dirty = true;
	}

	public void writeTo(StringBuffer sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet())
			sb.append(' ').append(a.getKey()).append("=\"").append(XmlUtils.escape(a.getValue())).append('"');
		if (size() == 0 && value.length() == 0) {
			sb.append("/>");
			return;
		}
		sb.append('>').append(XmlUtils.escape(value));
		for (int i = 0; i < size(); i++) {
			sb.append("\r\n");
			((RssElement) elementAt(i)).writeTo(sb);
		}
		sb.append(size() > 0 ? "\r\n</" : "</").append(name).append('>');
	}

	@Override
	public Object clone() {
		RssElement copy = new RssElement(name, value);
		copy.attributes.putAll(attributes);
		for (int i = 0; i < size(); i++)
			copy.add(((RssElement) elementAt(i)).clone());
		copy.dirty = dirty;
		return copy;
	}
}
