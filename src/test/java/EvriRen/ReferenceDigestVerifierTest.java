/*
 * Signs a small namespaced document with the JDK's XML Signature API and checks
 * ReferenceDigestVerifier against it. Its computed reference digests must equal the JDK's, and
 * verifyReferences must accept the unchanged output, including a SHA-512 digest written over two
 * lines. A changed document must fail with code 603, and an Id that no longer matches must name
 * the missing element.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.crypto.KeyGenerator;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class ReferenceDigestVerifierTest {
	/**
	 * The unused namespace, the escaped ampersand and the comment make the digests depend on the
	 * canonicalisation choice and on comment removal.
	 */
	private static final String DOC = "<o:order xmlns:o=\"urn:orders\" xmlns:x=\"urn:unused\"><o:item Id=\"i1\" qty=\"2\">Lamp &amp; shade</o:item>"
			+ "<!-- note --><o:total>9.5</o:total></o:order>";

	/** The document signed by the JDK, and the JDK's two reference digests. */
	private static String[] signWithJdk(String firstDigest) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(DOC)));
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		List<javax.xml.crypto.dsig.Reference> refs = new ArrayList<javax.xml.crypto.dsig.Reference>();
		// The first reference covers the whole document through the enveloped-signature transform,
		// then exclusive canonicalisation, with the requested digest.
		refs.add(fac.newReference("", fac.newDigestMethod(firstDigest, null),
				Arrays.asList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
						fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null));
		// The second covers the element with Id i1, using inclusive canonicalisation and SHA-1.
		refs.add(fac.newReference("#i1", fac.newDigestMethod(DigestMethod.SHA1, null),
				Collections.singletonList(fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null)), null, null));
		// The HMAC key is random, so only the reference digests are compared, never the signature
		// value.
		javax.xml.crypto.dsig.XMLSignature sig = fac.newXMLSignature(fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#hmac-sha256", null), refs), null);
		// The signature goes inside the root element, which is why the first reference needs the
		// enveloped transform.
		DOMSignContext ctx = new DOMSignContext(KeyGenerator.getInstance("HmacSHA256").generateKey(), doc.getDocumentElement());
		// Marks Id on the first child as an ID attribute so that "#i1" can be resolved while
		// signing.
		ctx.setIdAttributeNS((Element) doc.getDocumentElement().getFirstChild(), null, "Id");
		sig.sign(ctx);
		StringWriter out = new StringWriter();
		// The signed DOM is written out with an identity transform, so the verifier reads the same
		// text any consumer would.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
		// Returns the XML, then both digests in Base64 in reference order.
		return new String[] { out.toString(), b64.encodeToString(refs.get(0).getDigestValue()), b64.encodeToString(refs.get(1).getDigestValue()) };
	}

	private static Reference reference(SignedInfo info, int i) {
		return (Reference) info.references.get(i);
	}

	@Test
	void computesTheSameDigestsAsTheJdkAndVerifiesThem() throws Exception {
		String[] signed = signWithJdk(DigestMethod.SHA256);
		SignedInfo info = new SignedInfo(signed[0]);
		ReferenceDigestVerifier verifier = new ReferenceDigestVerifier();
		verifier.setSource(signed[0]);
		// Digests are written into the parsed SignedInfo's references, then compared with the
		// JDK's.
		verifier.computeReferenceDigests(info, true, true);
		assertEquals(signed[1], reference(info, 0).getDigestValue());
		assertEquals(signed[2], reference(info, 1).getDigestValue());
		// A fresh SignedInfo makes verifyReferences work from the digests read from the XML, not
		// from ones computed earlier.
		SignedInfo fresh = new SignedInfo(signed[0]);
		verifier.verifyReferences(fresh, true, true);
		assertEquals(signed[2], reference(fresh, 1).getDigestValue());
	}

	@Test
	void aDigestTheJdkWritesOnTwoLinesIsVerified() throws Exception {
		String[] signed = signWithJdk(DigestMethod.SHA512);
		// &#13; in the output shows the JDK wrapped the long Base64 value, so the verifier must
		// ignore the line break when comparing.
		assertTrue(signed[0].contains("&#13;"), signed[0]);
		ReferenceDigestVerifier verifier = new ReferenceDigestVerifier();
		verifier.setSource(signed[0]);
		verifier.verifyReferences(new SignedInfo(signed[0]), true, true);
	}

	@Test
	void aChangedDocumentOrAMissingElementFails() throws Exception {
		String[] signed = signWithJdk(DigestMethod.SHA256);
		ReferenceDigestVerifier verifier = new ReferenceDigestVerifier();
		// Changing the total changes the whole-document digest, reported with code 603 and the
		// expected value first.
		verifier.setSource(signed[0].replace("9.5", "1.5"));
		ApiException e = assertThrows(ApiException.class, () -> verifier.verifyReferences(new SignedInfo(signed[0]), true, true));
		assertEquals(603, e.getCode());
		assertTrue(e.getMessage().startsWith("Failed to match digest value for the reference with URI \"\": Expected \"" + signed[1]), e.getMessage());
		// After the rename and with the first reference removed, no element carries Id i1, so both
		// verify and compute throw.
		verifier.setSource(signed[0].replace("Id=\"i1\"", "Id=\"i2\""));
		SignedInfo info = new SignedInfo(signed[0]);
		info.references.remove(0);
		assertEquals("Cannot find XMLElement \"i1\" with URI \"#i1\".", assertThrows(ApiException.class, () -> verifier.verifyReferences(info, true, true)).getMessage());
		assertThrows(ApiException.class, () -> verifier.computeReferenceDigests(info, true, true));
	}
}
