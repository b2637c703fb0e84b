/*
 * Parses an XML string in one forward pass, keeping a stack of open elements and a parallel stack
 * of namespace scopes. Start tags build XmlNode children under the innermost open element, and
 * text and CDATA are appended to that element. End tags pop both stacks and record where the
 * element's content ends. The source is kept so getText can return raw text between offsets, and
 * errors are ProtocolExceptions naming an offset.
 */
package EvriRen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses XML text into a tree of XmlNode that keeps each element's source offsets, so the raw text
 * of an element can be taken back with getText. Namespace prefixes are resolved from the xmlns
 * declarations in scope; an undeclared prefix gives an empty namespace.
 */
class XmlAttributeReader {
	XmlNode root;
	private String source = "";

	XmlAttributeReader(Object owner, Object lock) {
	}

	/** With validate, each end tag must name the element it closes. */
	void parse(String xml, boolean validate) {
		// Kept for getText, since the offsets stored in nodes refer to this string.
		source = xml;
		root = null;
		Deque<XmlNode> open = new ArrayDeque<XmlNode>();
		Deque<Map<String, String>> scopes = new ArrayDeque<Map<String, String>>();
		int pos = 0;
		while (pos < xml.length()) {
			if (xml.startsWith("<?", pos)) {
				pos = skipPast(xml, pos, "?>");
			} else if (xml.startsWith("<!--", pos)) {
				pos = skipPast(xml, pos, "-->");
			} else if (xml.startsWith("<![CDATA[", pos)) {
				int end = skipPast(xml, pos, "]]>");
				// CDATA text is added as it stands, with no entity decoding; 9 is the length of
				// "<![CDATA[".
				addText(open, xml.substring(pos + 9, end - 3), pos);
				pos = end;
			} else if (xml.startsWith("<!", pos)) {
				int bracket = xml.indexOf('[', pos), close = xml.indexOf('>', pos);
				// A declaration with an internal subset in brackets, such as a DOCTYPE, is skipped
				// up to "]>"; any other is skipped up to the next '>'.
				pos = bracket >= 0 && bracket < close ? skipPast(xml, pos, "]>") : skipPast(xml, pos, ">");
			} else if (xml.startsWith("</", pos)) {
				int end = skipPast(xml, pos, ">");
				String name = xml.substring(pos + 2, end - 1).trim();
				// Without validate, any end tag closes the innermost open element, whatever it
				// names.
				if (open.isEmpty() || (validate && !open.peek().getQualifiedName().equals(name)))
					throw error(pos, "unexpected end tag </" + name + ">");
				// end is the offset of "</", so getText(node.start, node.end) gives the element's
				// inner text without its tags.
				open.pop().end = pos;
				scopes.pop();
				pos = end;
			} else if (xml.charAt(pos) == '<') {
				pos = startTag(xml, pos, open, scopes);
			} else {
				int end = xml.indexOf('<', pos);
				end = end < 0 ? xml.length() : end;
				addText(open, decode(xml.substring(pos, end), pos), pos);
				pos = end;
			}
		}
		if (!open.isEmpty())
			throw error(xml.length(), "element <" + open.peek().getQualifiedName() + "> is not closed");
		if (root == null)
			throw error(0, "no root element");
	}

	private int startTag(String xml, int pos, Deque<XmlNode> open, Deque<Map<String, String>> scopes) {
		int p = pos + 1;
		int nameEnd = p;
		// The element name runs up to whitespace, '/' or '>'.
		while (nameEnd < xml.length() && " \t\r\n/>".indexOf(xml.charAt(nameEnd)) < 0)
			nameEnd++;
		String name = xml.substring(p, nameEnd);
		if (name.length() == 0)
			throw error(pos, "missing element name");
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		p = nameEnd;
		while (true) {
			while (p < xml.length() && Character.isWhitespace(xml.charAt(p)))
				p++;
			if (p >= xml.length())
				throw error(pos, "unterminated start tag");
			if (xml.charAt(p) == '>' || xml.startsWith("/>", p))
				break;
			// The attribute name is whatever precedes the next '=', trimmed; values must be in
			// single or double quotes and are entity-decoded.
			int eq = xml.indexOf('=', p);
			if (eq < 0)
				throw error(p, "attribute without value");
			String attr = xml.substring(p, eq).trim();
			int q = eq + 1;
			while (q < xml.length() && Character.isWhitespace(xml.charAt(q)))
				q++;
			char quote = q < xml.length() ? xml.charAt(q) : ' ';
			int close = quote == '"' || quote == '\'' ? xml.indexOf(quote, q + 1) : -1;
			if (close < 0)
				throw error(q, "attribute value not quoted");
			attrs.put(attr, decode(xml.substring(q + 1, close), q));
			p = close + 1;
		}
		// Each element gets its own copy of the parent's bindings, so declarations here do not
		// leak to siblings; "xmlns" binds the default prefix "" and "xmlns:p" binds p.
		Map<String, String> scope = new LinkedHashMap<String, String>(scopes.isEmpty() ? new LinkedHashMap<String, String>() : scopes.peek());
		for (Map.Entry<String, String> a : attrs.entrySet())
			if (a.getKey().equals("xmlns") || a.getKey().startsWith("xmlns:"))
				scope.put(a.getKey().length() == 5 ? "" : a.getKey().substring(6), a.getValue());
		int colon = name.indexOf(':');
		String uri = scope.get(colon < 0 ? "" : name.substring(0, colon));
		XmlNode node = new XmlNode(name, uri);
		// Every binding in scope is recorded on the node, inherited ones included, while xmlns
		// attributes are left out of its attributes.
		for (Map.Entry<String, String> e : scope.entrySet())
			node.namespaces.add(new XmlNamespace(e.getValue(), e.getKey()));
		for (Map.Entry<String, String> a : attrs.entrySet())
			if (!a.getKey().equals("xmlns") && !a.getKey().startsWith("xmlns:"))
				node.attributes.add(new XmlAttribute(a.getKey(), a.getValue()));
		if (open.isEmpty()) {
			if (root != null)
				throw error(pos, "more than one root element");
			root = node;
		} else {
			open.peek().addChild(node);
		}
		// A self-closing element is never pushed, so its start and end stay equal and its text is
		// empty.
		boolean empty = xml.startsWith("/>", p);
		p += empty ? 2 : 1;
		node.start = p;
		node.end = p;
		if (!empty) {
			open.push(node);
			scopes.push(scope);
		}
		return p;
	}

	private void addText(Deque<XmlNode> open, String text, int pos) {
		// Whitespace outside the root is ignored; other text there is an error.
		if (!open.isEmpty())
			open.peek().appendText(text);
		else if (text.trim().length() > 0)
			throw error(pos, "text outside the root element");
	}

	private static int skipPast(String xml, int pos, String end) {
		int i = xml.indexOf(end, pos);
		if (i < 0)
			throw error(pos, "'" + end + "' expected");
		// Returns the offset just past the delimiter; for example, "<!--x-->" at 0 gives 8.
		return i + end.length();
	}

	private static String decode(String text, int pos) {
		if (text.indexOf('&') < 0)
			return text;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			if (c != '&') {
				sb.append(c);
				continue;
			}
			if (semi < 0)
				throw error(pos + i, "unterminated entity");
			String name = text.substring(i + 1, semi);
			// Character references give their code point, so "&#65;" and "&#x41;" both give A. Of
			// named entities only the five predefined ones are known, so "a&lt;b" becomes "a<b".
			if (name.startsWith("#x"))
				sb.appendCodePoint(Integer.parseInt(name.substring(2), 16));
			else if (name.startsWith("#"))
				sb.appendCodePoint(Integer.parseInt(name.substring(1)));
			else {
				int k = java.util.Arrays.asList("lt", "gt", "amp", "quot", "apos").indexOf(name);
				if (k < 0)
					throw error(pos + i, "unknown entity &" + name + ";");
				sb.append("<>&\"'".charAt(k));
			}
			i = semi;
		}
		return sb.toString();
	}

	private static ProtocolException error(int offset, String message) {
		return new ProtocolException("XML error at offset " + offset + ": " + message);
	}

	/** The source text between two offsets. */
	String getText(int start, int end) {
		return source.substring(start, end);
	}

	/** The root element's attribute of this name, or "" when it has none. */
	String getAttribute(String name) {
		// Names are matched exactly, prefix included, and "" also comes back when nothing has been
		// parsed.
		if (root != null)
			for (Object a : root.attributes)
				if (((XmlAttribute) a).getName().equals(name))
					return ((XmlAttribute) a).getValue();
		return "";
	}
}
