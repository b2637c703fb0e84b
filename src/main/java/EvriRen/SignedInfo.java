/*
 * Parses a signed XML document and collects each Reference of its first SignedInfo, with its URI,
 * digest method, transform algorithms and stated digest value. Failures surface as an ApiException
 * with code 603.
 */
package EvriRen;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The references of the first XML-DSig SignedInfo of a signed document, each with the digest value
 * the signature states for it.
 */
class SignedInfo {
	final Vector references = new Vector();

	SignedInfo(String signedXml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// The lookups below match on the signature namespace, which requires a namespace-aware
			// parser.
			f.setNamespaceAware(true);
			NodeList infos = f.newDocumentBuilder().parse(new InputSource(new StringReader(signedXml)))
					.getElementsByTagNameNS(Reference.DSIG, "SignedInfo");
			if (infos.getLength() == 0)
				throw new ApiException(603, "The document has no SignedInfo.");
			// Only the first SignedInfo is read; any later signatures are ignored.
			NodeList refs = ((Element) infos.item(0)).getElementsByTagNameNS(Reference.DSIG, "Reference");
			for (int i = 0; i < refs.getLength(); i++) {
				Element ref = (Element) refs.item(i);
				List<String> transforms = new ArrayList<String>();
				NodeList ts = ref.getElementsByTagNameNS(Reference.DSIG, "Transform");
				// Transforms are kept in document order.
				for (int j = 0; j < ts.getLength(); j++)
					transforms.add(((Element) ts.item(j)).getAttribute("Algorithm"));
				Reference reference = new Reference(ref.getAttribute("URI"),
						((Element) ref.getElementsByTagNameNS(Reference.DSIG, "DigestMethod").item(0)).getAttribute("Algorithm"), transforms);
				// Whitespace is stripped because the base64 digest text may be wrapped across
				// lines.
				reference.setDigestValue(ref.getElementsByTagNameNS(Reference.DSIG, "DigestValue").item(0).getTextContent().replaceAll("\\s", ""));
				references.add(reference);
			}
		} catch (ApiException e) {
			// Rethrown as is, so the missing-SignedInfo message is not wrapped again below.
			throw e;
		} catch (Exception e) {
			// Parse errors and references lacking a DigestMethod or DigestValue end up here.
			throw new ApiException(e, 603, "Cannot read the SignedInfo: " + e.getMessage());
		}
	}
}
