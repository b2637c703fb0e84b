/*
 * Builds XML text in a StringBuilder with a stack of Level records, one per open element. A start
 * tag stays open after writeStartElement so writeAttribute can extend it; the next child, text or
 * end call closes it, first declaring the element's own namespace when lookup finds it not in
 * scope, and writeEndElement turns a still-open tag into "/>". Attributes may only be written
 * while the start tag is open, and each start needs one end.
 */
package EvriRen;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an XML document in memory, indenting nested elements. Names are given qualified; a
 * prefix whose namespace is not declared in scope is declared where it is first used.
 */
class XmlWriter {
	private final StringBuilder out = new StringBuilder();
	/**
	 * The innermost element is at the head, so lookup searches from the nearest scope outward.
	 */
	private final Deque<Level> open = new ArrayDeque<Level>();
	private String indent = "";
	private boolean startTagOpen;

	XmlWriter(Object owner, Object lock) {
	}

	void setIndent(String value) {
		indent = value == null ? "" : value;
	}

	/**
	 * Appends at the current end, so it must precede every element; the encoding it names matches
	 * the UTF-8 of toByteArray.
	 */
	void writeStartDocument(String version, boolean withEncoding, boolean standalone) {
		out.append("<?xml version=\"").append(version).append('"');
		if (withEncoding)
			out.append(" encoding=\"utf-8\"");
		if (standalone)
			out.append(" standalone=\"yes\"");
		out.append("?>");
	}

	void writeStartElement(String qname, String nsUri) {
		closeStartTag();
		// Marks the parent as holding elements so its end tag goes on its own line.
		if (!open.isEmpty())
			open.peek().hasElements = true;
		newLine(open.size());
		out.append('<').append(qname);
		open.push(new Level(qname, nsUri));
		startTagOpen = true;
	}

	/** An xmlns attribute declares its prefix; other attributes of an unprefixed name have no namespace. */
	void writeAttribute(String qname, String nsUri, String value) {
		Level level = open.peek();
		if (qname.equals("xmlns") || qname.startsWith("xmlns:"))
			level.declared.put(qname.length() == 5 ? "" : qname.substring(6), value == null ? "" : value);
		else if (qname.indexOf(':') > 0)
			declare(level, qname.substring(0, qname.indexOf(':')), nsUri);
		out.append(' ').append(qname).append("=\"").append(escape(value, true)).append('"');
	}

	void writeString(String text) {
		closeStartTag();
		// hasText keeps the end tag on the same line, so indentation never adds whitespace to
		// text; even "" closes the start tag, giving <a></a>.
		open.peek().hasText = true;
		out.append(escape(text, false));
	}

	void writeEndElement() {
		Level level = open.peek();
		if (startTagOpen) {
			closeStartTag();
			// closeStartTag may still append an xmlns declaration before its '>', which is then
			// replaced, e.g. <p:a xmlns:p="u"/>.
			out.setLength(out.length() - 1);
			out.append("/>");
		} else {
			if (level.hasElements && !level.hasText)
				newLine(open.size() - 1);
			out.append("</").append(level.qname).append('>');
		}
		open.pop();
	}

	void writeElementString(String qname, String nsUri, String text) {
		writeStartElement(qname, nsUri);
		writeString(text);
		writeEndElement();
	}

	byte[] toByteArray() {
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void closeStartTag() {
		if (!startTagOpen)
			return;
		Level level = open.peek();
		int colon = level.qname.indexOf(':');
		declare(level, colon < 0 ? "" : level.qname.substring(0, colon), level.nsUri);
		out.append('>');
		startTagOpen = false;
	}

	private void declare(Level level, String prefix, String uri) {
		// A null or empty URI, or one the nearest scope already binds to this prefix, writes
		// nothing.
		if (uri == null || uri.length() == 0 || uri.equals(lookup(prefix)))
			return;
		level.declared.put(prefix, uri);
		out.append(prefix.length() == 0 ? " xmlns" : " xmlns:" + prefix).append("=\"").append(escape(uri, true)).append('"');
	}

	private String lookup(String prefix) {
		for (Level level : open)
			if (level.declared.containsKey(prefix))
				return level.declared.get(prefix);
		return null;
	}

	private void newLine(int depth) {
		// No break at the very start of output, so without a declaration the first tag begins the
		// text.
		if (out.length() == 0 || indent.length() == 0)
			return;
		out.append("\r\n");
		for (int i = 0; i < depth; i++)
			out.append(indent);
	}

	/** Escapes markup characters, a carriage return, and in attributes also quote, tab and newline. */
	static String escape(String text, boolean attribute) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '\r' || (attribute && (c == '"' || c == '\t' || c == '\n')))
				sb.append("&#").append((int) c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static class Level {
		final String qname;
		final String nsUri;
		final Map<String, String> declared = new HashMap<String, String>();
		boolean hasElements;
		boolean hasText;

		Level(String qname, String nsUri) {
			this.qname = qname;
			this.nsUri = nsUri;
		}
	}
}
