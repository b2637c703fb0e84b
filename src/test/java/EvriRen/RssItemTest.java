/*
 * Checks that RssItem parses an item, reads and changes its fields, and writes it back. An item
 * left unchanged keeps its exact input text. After a change it is rewritten, with escaping and
 * CRLF line breaks, and the rewrite must parse again to the same values. The tests also cover the
 * guid's isPermaLink flag, cloning, namespace carry-over and the refusal of malformed XML.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RssItemTest {
	private static final String ITEM = "<item><title>Release 2</title><link>http://example.com/r2</link>"
			+ "<description>Fixes &amp; more</description><category domain=\"http://example.com/cat\">news</category>"
			+ "<enclosure url=\"http://example.com/r2.mp3\" length=\"1200\" type=\"audio/mpeg\"/>"
			+ "<guid isPermaLink=\"false\">r2-id</guid><source url=\"http://example.com/feed\">Example</source></item>";

	@Test
	void parsesReadsSetsAndWritesAnItem() {
		RssItem item = new RssItem();
		item.parse(ITEM);
		// Nothing has been set yet, so getXml returns the parsed text unchanged.
		assertEquals(ITEM, item.getXml());
		assertEquals("Release 2", item.getTitle());
		assertEquals("Fixes & more", item.getDescription());
		assertEquals("http://example.com/cat", item.getCategoryDomain());
		assertEquals("1200", item.getEnclosureLength());
		assertEquals("audio/mpeg", item.getEnclosureType());
		assertFalse(item.isPermaLinkGuid());
		assertEquals("http://example.com/feed", item.getSourceUrl());
		// An element that is absent reads as "", not null.
		assertEquals("", item.getAuthor());
		item.setTitle("Release <3>");
		item.setAuthor("ann@example.com");
		item.setGuid("r3-id");
		item.setEnclosureUrl("http://example.com/r3.mp3");
		item.setTrailingText("<!-- end -->");
		String xml = item.getXml();
		// After a change the XML is rewritten, and the trailing text follows the closing tag, then
		// CRLF.
		assertTrue(xml.endsWith("</item><!-- end -->\r\n"), xml);
		RssItem again = new RssItem();
		again.parse(xml);
		// The angle brackets survive the round trip, so the title must be escaped when written.
		assertEquals("Release <3>", again.getTitle());
		assertEquals("ann@example.com", again.getAuthor());
		assertEquals("r3-id", again.getGuid());
		// The original isPermaLink="false" is kept when only the guid text changes.
		assertEquals("false", again.getValue("guid@isPermaLink"));
		assertEquals("http://example.com/r3.mp3", again.getEnclosureUrl());
	}

	@Test
	void guidFlagClonesAndNamespacesFollowTheirRules() {
		RssItem item = new RssItem("T", "D");
		item.setPermaLink(false);
		// Without guid text the flag is not written; it appears once a guid is set and disappears
		// again when the guid is emptied.
		assertEquals("", item.getValue("guid@isPermaLink"));
		item.setGuid("g");
		assertEquals("false", item.getValue("guid@isPermaLink"));
		item.setGuid("");
		assertEquals("", item.getValue("guid@isPermaLink"));
		// Changing the clone leaves the original's title untouched, so the two share no state.
		RssItem copy = (RssItem) item.clone();
		copy.setTitle("Copy");
		assertEquals("T", item.getTitle());
		// The empty guid is written as a self-closing element.
		assertEquals("<item>\r\n<title>T</title>\r\n<description>D</description>\r\n<guid/>\r\n</item>", item.getXml());

		XmlAttributeReader reader = new XmlAttributeReader(null, new Object());
		// The true argument is passed to the reader together with markup that declares a prefix,
		// for the namespace check below.
		reader.parse("<rss xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><item><dc:creator>Ann</dc:creator></item></channel></rss>", true);
		// root.firstChild().firstChild() walks from rss through channel to the item.
		RssItem parsed = new RssItem(reader, reader.root.firstChild().firstChild(), true);
		// The prefix is declared on rss, so the item's XML gains that declaration to stand on its
		// own.
		assertEquals("<item xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:creator>Ann</dc:creator></item>", parsed.getXml());
		assertEquals("Ann", parsed.getValue("dc:creator"));
	}

	@Test
	void malformedItemsAreRefused() {
		assertThrows(ProtocolException.class, () -> new RssItem().parse("<item><title>x</item>"));
	}
}
