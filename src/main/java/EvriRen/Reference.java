package EvriRen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An XML-DSig reference to an element of the same document ("" for the whole document, "#id" for
 * the element whose Id attribute is id): the document text is fed to it, and at the end its
 * transforms (enveloped signature, inclusive or exclusive canonicalization) and digest are applied
 * through the JDK, giving the Base64 digest value; it stays empty when the element is not found.
 * A reference to another document is skipped.
 */
class Reference {
	static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

	private final String uri;
	private final String digestMethod;
	private final List<String> transforms;
	private String digestValue = "";
	private boolean skipped;
	private boolean strict;
	private StringBuilder document = new StringBuilder();

	Reference(String uri, String digestMethod, List<String> transforms) {
		this.uri = uri == null ? "" : uri;
		this.digestMethod = digestMethod;
		this.transforms = transforms;
	}

	String getUri() {
		return uri;
	}

	/** The fragment the URI names ("" for the whole document). */
	String getElementName() {
		return uri.startsWith("#") ? uri.substring(1) : uri;
	}

	String getDigestValue() {
		return digestValue;
	}

	void setDigestValue(String value) {
		digestValue = value;
	}

	boolean isSkipped() {
		return skipped;
	}

	/**
	 * Readies the reference for a pass over the source. In strict mode only an attribute named
	 * exactly "Id" identifies an element, otherwise also "ID" and "id". A reference to another
	 * document is skipped when only XML is digested, and refused otherwise.
	 */
	void prepare(String source, boolean verify, boolean strictMode, boolean isDigestOnlyXML) {
		document = new StringBuilder();
		strict = strictMode;
		skipped = !(uri.length() == 0 || uri.startsWith("#"));
		if (skipped && !isDigestOnlyXML)
			throw new ApiException(603, "Cannot digest the reference with URI \"" + uri + "\": only same-document references are supported.");
	}

	/** Takes the next piece of the document; the last call computes the digest. */
	void feed(String text, boolean last) {
		document.append(text);
		if (!last)
			return;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(document.toString())));
			Element target = uri.length() == 0 ? doc.getDocumentElement() : find(doc.getDocumentElement());
			if (target != null)
				digestValue = Base64.getEncoder().encodeToString(MessageDigest.getInstance(digestName()).digest(transform(target)));
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e, 603, "Failed to calculate digest value for the reference with URI \"" + uri + "\": " + e.getMessage());
		}
	}

	private Element find(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String name = a.getLocalName() == null ? a.getName() : a.getLocalName();
			if ((strict ? name.equals("Id") : name.equalsIgnoreCase("id")) && a.getValue().equals(uri.substring(1)))
				return e;
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			Element found = n instanceof Element ? find((Element) n) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private byte[] transform(Element target) throws Exception {
		Document copy = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element apex = (Element) copy.importNode(target, true);
		copy.appendChild(apex);
		for (Node p = target.getParentNode(); p instanceof Element; p = p.getParentNode()) {
			NamedNodeMap attrs = p.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr a = (Attr) attrs.item(i);
				if (a.getName().startsWith("xmlns") && !apex.hasAttribute(a.getName()))
					apex.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
			}
		}
		String c14n = CanonicalizationMethod.INCLUSIVE;
		for (String algorithm : transforms) {
			if (algorithm.equals(Transform.ENVELOPED)) {
				NodeList signatures = apex.getElementsByTagNameNS(DSIG, "Signature");
				for (int i = signatures.getLength() - 1; i >= 0; i--)
					signatures.item(i).getParentNode().removeChild(signatures.item(i));
			} else if (algorithm.equals(CanonicalizationMethod.INCLUSIVE) || algorithm.equals(CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS)
					|| algorithm.equals(CanonicalizationMethod.EXCLUSIVE) || algorithm.equals(CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS)) {
				c14n = algorithm;
			} else {
				throw new ApiException(603, "Unsupported transform " + algorithm + " in the reference with URI \"" + uri + "\".");
			}
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(copy), new StreamResult(xml));
		TransformService service = TransformService.getInstance(c14n, "DOM");
		service.init(null);
		OctetStreamData out = (OctetStreamData) service.transform(new OctetStreamData(new ByteArrayInputStream(xml.toByteArray())), null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = out.getOctetStream();
		for (int b; (b = in.read()) >= 0;)
			bytes.write(b);
		return bytes.toByteArray();
	}

	private String digestName() {
		String[][] names = { { "http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1" }, { "http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256" },
				{ "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384" }, { "http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512" } };
		for (String[] n : names)
			if (n[0].equals(digestMethod))
				return n[1];
		throw new ApiException(603, "Unsupported digest method " + digestMethod + ".");
	}
}
