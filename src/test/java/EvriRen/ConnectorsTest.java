/*
 * Builds a Connector from a properties file in a temporary directory and checks the tags
 * ConnectorInfoWriter renders from it, with values escaped. It parses small XML fragments into
 * nodes to build an RsbConnector, which keeps its attributes and attaches only children bound to a
 * ScriptOperation. It also reads the roles of an EntityRelationship from a NavigationProperty
 * element and checks that they survive clone.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectorsTest {
	@TempDir
	Path dir;

	private Connector connector(String description) throws Exception {
		File file = dir.resolve("connector.properties").toFile();
		// ISO-8859-1 matches the encoding java.util.Properties files use. The doubled backslashes
		// in the Java text become escaped backslashes in the file.
		Files.write(file.toPath(), description.getBytes(StandardCharsets.ISO_8859_1));
		return new Connector(new ConnectorContext(file));
	}

	@Test
	void connectorInfoWriterBuildsEscapedTags() throws Exception {
		Connector c = connector("product=Mail & more\ncompany=A\"B\nversion=1.0\nplatforms=JAVA,NET\njarPath=C:\\\\libs\\\\mail.jar\n");
		String header = ConnectorInfoWriter.buildConnectorHeader(c, "User=u;Pass=<p>");
		// The double quote and the angle brackets come back as entities.
		assertTrue(header.contains(" company=\"A&quot;B\" configuration=\"User=u;Pass=&lt;p&gt;\""), header);
		// The jar attribute shows only the file name of jarPath, without its folders.
		assertTrue(header.endsWith(" jar=\"mail.jar\" library=\"mail.dll\" keywords=\"\" url=\"\">\n"), header);
		// The module name is lower-cased as well as escaped: "MOD&X" becomes "mod&amp;x".
		assertEquals("<rsb:operation name=\"a&lt;b\" shortname=\"s\" modname=\"mod&amp;x\">\n",
				ConnectorInfoWriter.buildOperationHeader("a<b", "s", "MOD&X"));
	}

	private static XmlNode parse(String xml) {
		XmlAttributeReader reader = new XmlAttributeReader(null, new Object());
		reader.parse(xml, true);
		return reader.root;
	}

	@Test
	void rsbConnectorKeepsAttributesAndAttachedOperations() throws Exception {
		XmlNode root = parse("<rsb:connector xmlns:rsb=\"urn:x\" VERSION=\"2\" description=\"Mail\" lang=\"js\" keys=\"a,b\"><rsb:op/><rsb:note/></rsb:connector>");
		RsbConnector connector = new RsbConnector(root);
		assertEquals("Mail", connector.properties.get("description"));
		ScriptOperation op = new ScriptOperation();
		// Only this child gets a bound ScriptOperation. Attaching it registers the operation and
		// passes the connector's lang value, so the second, unbound child adds nothing and the
		// count stays 1.
		root.getFirstChild().boundObject = op;
		connector.attach(root.getFirstChild());
		connector.attach(root.getFirstChild().getNextSibling());
		assertEquals(1, connector.operations.size());
		assertEquals("js", op.language);
		assertEquals("rsb:script_connector", assertThrows(ExchangeException.class, () -> connector.execute(null)).getCode());
	}

	@Test
	void rsbConnectorRefusesUnknownAttributesAndNesting() {
		// The properties file accepts "product", but the XML element does not.
		ScriptElementException e = assertThrows(ScriptElementException.class, () -> new RsbConnector(parse("<c product=\"x\"/>")));
		assertEquals("Unknown attribute \"product\".", e.getMessage());
		// A connector element nested inside another element is refused.
		assertThrows(ScriptElementException.class, () -> new RsbConnector(parse("<a><c/></a>").getFirstChild()));
	}

	@Test
	void entityRelationshipReadsItsRoles() throws Exception {
		XmlAttributeReader reader = new XmlAttributeReader(null, new Object());
		reader.parse("<NavigationProperty Name=\"Orders\" Relationship=\"Model.Customer_Orders\" FromRole=\"Customer\" ToRole=\"Order\"/>", true);
		EntityRelationship r = new EntityRelationship("orders", reader);
		// The key is the part of Relationship after the dot.
		assertEquals("Customer_Orders", r.getRelationshipKey());
		assertEquals("Customer", r.getFromRole());
		assertEquals("Order", ((EntityRelationship) r.clone()).getToRole());
	}
}
