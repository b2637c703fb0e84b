/*
 * Re-serialises an XML string event by event: parse rebuilds each start tag, end tag, text,
 * comment and processing instruction as markup and hands it to the onText hook with a slash path
 * of the open elements' local names, then calls onEndDocument if no parse error occurred.
 * countMatches rereads the same source with a fresh reader, so setSource must come before either
 * call.
 */
package EvriRen;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Logger;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Streams an XML source through the JDK's StAX parser: each start tag, end tag, text, comment and
 * processing instruction is handed to onText as markup equal in content to the source, with the
 * event type, the path of open elements, and the element's local name and namespace.
 */
class XmlProcessor {
	private static final Logger LOG = Logger.getLogger(XmlProcessor.class.getName());
	private String source = "";

	XmlProcessor(Object owner, Object lock) {
	}

	void setSource(String xml) {
		source = xml;
	}

	String getSource() {
		return source;
	}

	void parse() {
		Deque<String> path = new ArrayDeque<String>();
		try {
			XMLStreamReader r = reader();
			while (r.hasNext()) {
				int event = r.next();
				// A new builder per event; events other than the five handled kinds reach the
				// continue below and get no onText call.
				StringBuilder s = new StringBuilder();
				// Only start and end tags have names, so text, comment and instruction events get
				// "" for both local name and namespace.
				String local = r.hasName() ? r.getLocalName() : "";
				String ns = r.hasName() && r.getNamespaceURI() != null ? r.getNamespaceURI() : "";
				if (event == XMLStreamConstants.START_ELEMENT) {
					s.append('<').append(qname(r.getPrefix(), local));
					for (int i = 0; i < r.getNamespaceCount(); i++)
						s.append(' ').append(r.getNamespacePrefix(i) == null || r.getNamespacePrefix(i).length() == 0 ? "xmlns" : "xmlns:" + r.getNamespacePrefix(i)).append("=\"").append(XmlWriter.escape(r.getNamespaceURI(i), true)).append('"');
					for (int i = 0; i < r.getAttributeCount(); i++)
						s.append(' ').append(qname(r.getAttributePrefix(i), r.getAttributeLocalName(i))).append("=\"").append(XmlWriter.escape(r.getAttributeValue(i), true)).append('"');
					s.append('>');
					// Pushed before onText, so a start tag's callback already sees its own path;
					// for <a><b> the two start events get "/a" and then "/a/b".
					path.push(path.isEmpty() ? "/" + local : path.peek() + "/" + local);
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					s.append("</").append(qname(r.getPrefix(), local)).append('>');
				} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
					// With coalescing on, adjacent text and CDATA arrive as one event, and CDATA
					// is written as escaped text rather than as a CDATA section.
					s.append(XmlWriter.escape(r.getText(), false));
				} else if (event == XMLStreamConstants.COMMENT) {
					s.append("<!--").append(r.getText()).append("-->");
				} else if (event == XMLStreamConstants.PROCESSING_INSTRUCTION) {
					s.append("<?").append(r.getPITarget()).append(' ').append(r.getPIData()).append("?>");
				} else {
					continue;
				}
				onText(event, s.toString(), path.isEmpty() ? "" : path.peek(), local, ns);
				// Popped only after onText, so an end tag's callback still sees the closing
				// element's path; comments and instructions outside the root get "".
				if (event == XMLStreamConstants.END_ELEMENT)
					path.pop();
			}
		} catch (XMLStreamException e) {
			// Any parse error aborts with code 603, and onEndDocument is then not called.
			throw new ApiException(e, 603, "Cannot parse the XML source: " + e.getMessage());
		}
		onEndDocument();
	}

	private XMLStreamReader reader() throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		return factory.createXMLStreamReader(new StringReader(source));
	}

	/** The number of elements a same-document URI names: the document for "", else those whose Id attribute is the fragment. */
	int countMatches(String uri) {
		// Only "" or a "#fragment" URI can name anything; any other URI, or null, counts 0.
		if (uri == null || !(uri.length() == 0 || uri.startsWith("#")))
			return 0;
		int count = 0;
		try {
			XMLStreamReader r = reader();
			while (r.hasNext())
				if (r.next() == XMLStreamConstants.START_ELEMENT) {
					// "" names the whole document, so the first start tag settles the answer as 1.
					if (uri.length() == 0)
						return 1;
					for (int i = 0; i < r.getAttributeCount(); i++)
						if (r.getAttributeLocalName(i).equalsIgnoreCase("id") && r.getAttributeValue(i).equals(uri.substring(1)))
							count++;
				}
		} catch (XMLStreamException e) {
			throw new ApiException(e, 603, "Cannot parse the XML source: " + e.getMessage());
		}
		return count;
	}

	protected void onText(int node, String s, String sofar, String uName, String nsURI) {
	}

	protected void onEndDocument() {
	}

	void updateProgress(long value, int total) {
		LOG.finest("progress " + value);
	}

	void log(String message) {
		LOG.fine(message);
	}

	/**
	 * A plain text replace of every "{0}", with no other pattern syntax; "{0} of {0}" with 3 gives
	 * "3 of 3".
	 */
	String formatMessage(String pattern, int arg) {
		return pattern.replace("{0}", String.valueOf(arg));
	}

	/**
	 * ("p", "x") gives "p:x"; a null or "" prefix gives "x".
	 */
	private static String qname(String prefix, String local) {
		return prefix == null || prefix.length() == 0 ? local : prefix + ":" + local;
	}
}
