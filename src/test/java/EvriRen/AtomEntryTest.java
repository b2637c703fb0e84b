/*
 * Parses a fixed Atom entry with XmlAttributeReader, wraps the root node in AtomEntry, and checks
 * what the entry exposes: flattened properties, the edit link's href and etag, related links and
 * the author. One test changes the author and a property, writes the entry with toAtomXml, and
 * parses the bytes again to show that values and order survive. The other tests check that
 * setSource drops everything read from the previous source and that malformed XML is refused with
 * ProtocolException.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class AtomEntryTest {
	/**
	 * Serves as the d: namespace, as the m: namespace once "/metadata" is appended, and as the
	 * prefix of the related link's rel value.
	 */
	private static final String SCHEMA = "http://schemas.microsoft.com/ado/2007/08/dataservices";
	/**
	 * The edit link's m:etag is written with &quot; entities, so it reads back as W/"7". The Name
	 * value contains &amp;, which reads back as a plain "&". Zip carries m:null, and only Price
	 * carries an m:type.
	 */
	private static final String ENTRY = "<?xml version=\"1.0\"?>\n"
			+ "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"" + SCHEMA + "\" xmlns:m=\"" + SCHEMA + "/metadata\">"
			+ "<id>http://svc/Items(1)</id><title type=\"text\">First</title>"
			+ "<author><name>Ann</name><email>ann@example.com</email></author>"
			+ "<link rel=\"edit\" title=\"Item\" href=\"Items(1)\" m:etag=\"W/&quot;7&quot;\"/>"
			+ "<link rel=\"" + SCHEMA + "/related/Owner\" title=\"Owner\" href=\"Items(1)/Owner\"/>"
			+ "<category term=\"Model.Item\"/>"
			+ "<content type=\"application/xml\"><m:properties>"
			+ "<d:Name>Lamp &amp; shade</d:Name><d:Price m:type=\"Edm.Decimal\">9.5</d:Price>"
			+ "<d:Address><d:City>Oslo</d:City><d:Zip m:null=\"true\"/></d:Address>"
			+ "</m:properties></content></entry>";

	/**
	 * Each test builds its entry the same way: parse the text into a node tree, then hand the
	 * reader's root and the fixed base and entry URLs to AtomEntry.
	 */
	private static AtomEntry read(String xml) {
		XmlAttributeReader reader = new XmlAttributeReader(null, new Object());
		reader.parse(xml, true);
		return new AtomEntry(null, reader.root, 3, "http://svc", "http://svc/Items(1)");
	}

	/**
	 * Renders each property as "name=value:type", separated by spaces, with "null" for null values
	 * and nothing after the colon when there is no type (for example "Name=Lamp & shade:"); trim
	 * removes the last space.
	 */
	private static String describe(Vector properties) {
		StringBuilder sb = new StringBuilder();
		for (Object o : properties) {
			EntityProperty p = (EntityProperty) o;
			sb.append(p.getName()).append('=').append(p.isNull() ? "null" : p.getValue()).append(':').append(p.getType()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void readsPropertiesLinksEtagAndAuthor() {
		AtomEntry entry = read(ENTRY);
		// The nested Address element is flattened into "Address/City" and "Address/Zip". Only
		// Price shows a type, because only it has m:type in the source.
		assertEquals("Name=Lamp & shade: Price=9.5:Edm.Decimal Address/City=Oslo: Address/Zip=null:", describe(entry.getProperties()));
		assertEquals("W/\"7\"", entry.getEtag());
		assertEquals("Items(1)", entry.getEditUrl());
		Vector links = entry.getLinks();
		// The entry has two link elements, but only the related one appears here; the edit link is
		// reached through getEditUrl and getEtag instead.
		assertEquals(1, links.size());
		assertEquals("Items(1)/Owner", ((AtomLink) links.get(0)).getHref());
		// Part 0 is the author, formatted as "name <email>".
		assertEquals("Ann <ann@example.com>", entry.describePart(0));
	}

	@Test
	void writesChangesBackAsAtomThatParsesAgain() {
		AtomEntry entry = read(ENTRY);
		entry.setPart(0, "Bob <bob@example.com>");
		// The path leaves out namespace prefixes. The angle brackets in the new value must be
		// escaped on write for the reparse to succeed.
		entry.setNodeValue("content/properties/Name", "Desk <oak>");
		byte[] xml = entry.toAtomXml(null, true);
		AtomEntry again = read(new String(xml, StandardCharsets.UTF_8));
		assertEquals("Bob <bob@example.com>", again.describePart(0));
		// After the round trip the Address properties come first, so the assertion pins the order
		// of the written XML rather than the source order.
		assertEquals("Address/City=Oslo: Address/Zip=null: Name=Desk <oak>: Price=9.5:Edm.Decimal", describe(again.getProperties()));
		assertEquals("First", again.getTitle());
		assertEquals("Model.Item", again.getCategory());
		assertEquals("Owner", ((AtomLink) again.getLinks().get(0)).getTitle());
	}

	@Test
	void sourceChangesResetTheCacheAndBadSourcesAreRefused() {
		AtomEntry entry = new AtomEntry();
		// An entry with no source has no properties to list, so the getter gives null instead of
		// an empty Vector.
		assertNull(entry.getProperties());
		entry.setSource("<entry><properties><a>1</a></properties></entry>");
		assertEquals("a=1:", describe(entry.getProperties()));
		// Had the first list been kept, this would still read "a=1".
		entry.setSource("<entry><properties><b>2</b></properties></entry>");
		assertEquals("b=2:", describe(entry.getProperties()));
		// The closing tag does not match the opening tag, so the text is not well-formed.
		assertThrows(ProtocolException.class, () -> entry.setSource("<entry><a></b></entry>"));
	}

	@Test
	void newSourceGivesItsOwnEditUrlAndEtag() {
		AtomEntry entry = read(ENTRY);
		assertEquals("W/\"7\"", entry.getEtag());
		assertEquals("Items(1)", entry.getEditUrl());
		// The replacement changes both the edit href and its etag in one step, so stale values
		// from the first source would fail both assertions.
		entry.setSource(ENTRY.replace("Items(1)\" m:etag=\"W/&quot;7&quot;", "Items(2)\" m:etag=\"W/&quot;8&quot;"));
		assertEquals("W/\"8\"", entry.getEtag());
		assertEquals("Items(2)", entry.getEditUrl());
	}
}
