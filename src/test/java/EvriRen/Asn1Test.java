/*
 * Tests ASN.1 codec classes on resource files and hand-built byte arrays: decoding must consume
 * exactly the input, agree with the JDK's own key parsing, resume when input arrives in pieces,
 * and re-encode to the same bytes, while malformed input must fail with specific ProtocolException
 * codes.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class Asn1Test {
    /**
     * Reads a whole resource stored beside this class; try-with-resources closes the stream.
     */
    static byte[] resource(String name) throws Exception {
        try (InputStream in = Asn1Test.class.getResourceAsStream(name)) {
            return DeflateTest.readAll(in);
        }
    }

    /**
     * Encodes into a fresh stream so the result holds exactly the re-encoded bytes, which callers
     * compare byte for byte with the input.
     */
    static byte[] reencode(PublicKeyInfoReader spki) {
        Asn1OutputStream out = new Asn1OutputStream();
        spki.encode(out);
        return out.toByteArray();
    }

    @Test
    void subjectPublicKeyInfoFromOpensslDecodesAndReencodes() throws Exception {
        // openssl genpkey (RSA 1024, DSA 1024, EC P-256); openssl pkey -pubout -outform DER
        byte[] rsa = resource("rsa.spki");
        PublicKeyInfoReader spki = new PublicKeyInfoReader();
        // decode returns the offset after the structure, so equality with the length means all
        // input was consumed.
        assertEquals(rsa.length, spki.decode(rsa, 0));
        // The JDK parses the same bytes independently and supplies the reference values.
        RSAPublicKey jdkRsa = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(rsa));
        RsaPublicKeyElement key = (RsaPublicKeyElement) spki.publicKey;
        // BigInteger(byte[]) reads signed big-endian bytes, so this holds only if value is the
        // modulus in that form.
        assertEquals(jdkRsa.getModulus(), new BigInteger(key.modulus.value));
        assertEquals(jdkRsa.getPublicExponent(), new BigInteger(key.publicExponent.value));
        assertArrayEquals(rsa, reencode(spki));

        byte[] dsa = resource("dsa.spki");
        spki = new PublicKeyInfoReader();
        spki.decode(dsa, 0);
        DSAPublicKey jdkDsa = (DSAPublicKey) KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(dsa));
        assertEquals(jdkDsa.getY(), new BigInteger(spki.publicKey.value));
        assertArrayEquals(dsa, reencode(spki));

        byte[] ec = resource("ec.spki");
        spki = new PublicKeyInfoReader();
        spki.decode(ec, 0);
        assertEquals("1.2.840.10045.2.1", spki.algorithmIdentifier.algorithm.oid);
        assertEquals(66, spki.publicKey.value.length);
        assertArrayEquals(ec, reencode(spki));
    }

    @Test
    void decodingResumesAsBytesArrive() throws Exception {
        byte[] rsa = resource("rsa.spki");
        PublicKeyInfoReader spki = new PublicKeyInfoReader();
        int off = 0;
        // Each call gets a copy one byte longer and the offset the previous call returned, so the
        // reader must keep its progress across calls; the loop ends once parsed is set.
        for (int have = 1; !spki.parsed; have++) {
            off = spki.decode(Arrays.copyOf(rsa, have), off);
        }
        // Piecewise decoding must end at the same offset and re-encode to the same bytes as a
        // single call.
        assertEquals(rsa.length, off);
        assertArrayEquals(rsa, reencode(spki));
    }

    @Test
    void signerInfosOfAnOpensslCmsSignature() throws Exception {
        // openssl cms -sign -binary -nocerts -nodetach -noattr -outform DER, EC P-256 signer
        byte[] cms = resource("cms-signed.der");
        AsnBuffer in = new AsnBuffer();
        in.append(cms, 0, cms.length, cms.length);
        // Each openNested gives a buffer for the next nested level, which decodeHeader and decode
        // then read.
        AsnBuffer content = in.openNested();
        new ConstructedCodec().decodeHeader(content);
        new ConstructedCodec().decode(content);
        AsnBuffer explicit = content.openNested();
        new ConstructedCodec().decodeHeader(explicit);
        AsnBuffer signedData = explicit.openNested();
        new ConstructedCodec().decodeHeader(signedData);
        // Three decode calls read past the elements that come before the signer-info set, which
        // then starts at pos.
        for (int i = 0; i < 3; i++) {
            new ConstructedCodec().decode(signedData);
        }
        // Saved so the re-encoding can be compared with exactly the source bytes the set consumed.
        int start = signedData.pos;
        SignerInfoSet set = new SignerInfoSet();
        set.decode(signedData);
        // The set must consume everything left in the nested buffer.
        assertTrue(signedData.atEnd());
        assertEquals(1, set.getSignerInfoCount());
        assertEquals(1, set.getSignerInfo(0).value[2]);

        AsnBuffer out = new AsnBuffer();
        set.encode(out);
        // Output is compared from getStart to getEnd, not over the whole backing buffer.
        assertArrayEquals(Arrays.copyOfRange(cms, start, signedData.pos), Arrays.copyOfRange(out.getBuffer(), out.getStart(), out.getEnd()));
    }

    @Test
    void sequencesOfTwoElementsRoundTrip() {
        byte[] seq = {0x30, 6, 2, 1, 5, 4, 1, 'x'};
        // The same eight bytes go through four codec types, each with its own output type; each
        // must consume all of them and write them back unchanged.
        ByteValueCodec byteValue = new ByteValueCodec();
        assertEquals(seq.length, byteValue.decode(seq, 0));
        DerBuffer der = new DerBuffer();
        byteValue.encode(der);
        assertArrayEquals(seq, der.toByteArray());

        SequenceElement sequence = new SequenceElement();
        assertEquals(seq.length, sequence.decode(seq, 0));
        AsnElement.ByteWriter writer = new AsnElement.ByteWriter();
        sequence.writeTo(writer);
        assertArrayEquals(seq, writer.toByteArray());

        CompositeRecordWriter record = new CompositeRecordWriter();
        assertEquals(seq.length, record.decode(seq, 0));
        RecordBuffer records = new RecordBuffer();
        record.encode(records);
        assertArrayEquals(seq, records.toByteArray());

        CompositeSerializer serializer = new CompositeSerializer();
        Asn1Buffer in = new Asn1Buffer();
        in.write(seq, 0, seq.length, seq.length);
        serializer.decode(in);
        assertArrayEquals(new byte[] {'x'}, serializer.inner.value);
        Asn1Buffer out = new Asn1Buffer();
        serializer.encode(out);
        // Compares the whole array from getBuffer, so it must be exactly as long as the encoding.
        assertArrayEquals(seq, out.getBuffer());
    }

    @Test
    void explicitTagsAndSetsRoundTrip() {
        // [0] { INTEGER 5 } in definite and indefinite length
        byte[] tagged = {(byte) 0xA0, 3, 2, 1, 5};
        byte[] indefinite = {(byte) 0xA0, (byte) 0x80, 2, 1, 5, 0, 0};
        // Both inputs must be fully consumed, and for both the two encoders must write the same
        // bytes, tagged.
        for (byte[] in : new byte[][] {tagged, indefinite}) {
            ChainedCodec codec = new ChainedCodec();
            assertEquals(in.length, codec.decode(in, 0));
            TlvBuffer out = new TlvBuffer();
            codec.encode(out);
            assertArrayEquals(tagged, out.toByteArray());
            ChainedDecoder decoder = new ChainedDecoder();
            assertEquals(in.length, decoder.decode(in, 0));
            ByteEncoder encoded = new ByteEncoder();
            decoder.encode(encoded);
            assertArrayEquals(tagged, encoded.toByteArray());
        }

        byte[] set = {0x31, (byte) 0x80, 4, 1, 'a', 0x13, 2, 'b', 'c', 0, 0};
        AttributeSetBuilder attributes = new AttributeSetBuilder();
        // All eleven bytes are consumed and two children found; the encoding must equal the
        // nine-byte array below.
        assertEquals(set.length, attributes.parse(set, 0));
        assertEquals(2, attributes.childCount());
        BerBuffer out = new BerBuffer();
        attributes.encode(out);
        assertArrayEquals(new byte[] {0x31, 7, 4, 1, 'a', 0x13, 2, 'b', 'c'}, out.toByteArray());
        // With an extra empty child added, encoding fails with code 222.
        attributes.addChild(new AttributeSetBuilder());
        assertEquals(222, assertThrows(ProtocolException.class, () -> attributes.encode(new BerBuffer())).getCode());

        FixedValueCodec integer = new FixedValueCodec();
        integer.value = new byte[] {1, 0};
        ValueWriter values = new ValueWriter();
        integer.encode(values);
        // The value bytes come back unchanged after a two-byte prefix.
        assertArrayEquals(new byte[] {2, 2, 1, 0}, values.toByteArray());
    }

    @Test
    void anEmptySetEndsBeforeTheElementThatFollows() {
        // an empty SET (definite, then indefinite length) followed by an OCTET STRING
        for (byte[] in : new byte[][] {{0x31, 0, 4, 1, 'A'}, {0x31, (byte) 0x80, 0, 0, 4, 1, 'A'}}) {
            AttributeSetBuilder set = new AttributeSetBuilder();
            // The set stops three bytes short of the end, leaving the element that follows: 5
            // bytes give 2, 7 give 4.
            assertEquals(in.length - 3, set.parse(in, 0));
            assertTrue(set.complete);
            assertEquals(0, set.childCount());
        }
        // an indefinite SET of two children, then an OCTET STRING: the same wherever the input is cut
        byte[] in = {0x31, (byte) 0x80, 4, 1, 'A', 4, 1, 'B', 0, 0, 4, 1, 'C'};
        for (int cut = 0; cut <= in.length; cut++) {
            AttributeSetBuilder set = new AttributeSetBuilder();
            // The first parse sees only the first cut bytes, from none at cut 0 to all 13; the
            // second resumes on the full input from the offset returned and must end at 10 for
            // every cut.
            int off = set.parse(in, set.parse(Arrays.copyOf(in, cut), 0));
            assertEquals(10, off, "cut " + cut);
            assertTrue(set.complete);
            assertEquals(2, set.childCount());
        }
    }

    @Test
    void badTagsAndTruncatedInput() throws Exception {
        byte[] rsa = resource("rsa.spki");
        byte[] wrongTag = rsa.clone();
        // Replacing the first byte makes decode fail with code 224.
        wrongTag[0] = 0x31;
        assertEquals(224, assertThrows(ProtocolException.class, () -> new PublicKeyInfoReader().decode(wrongTag, 0)).getCode());

        byte[] unusedBits = rsa.clone();
        // Setting the byte at offset 21 to 1 gives code 225.
        unusedBits[21] = 1;
        assertEquals(225, assertThrows(ProtocolException.class, () -> new PublicKeyInfoReader().decode(unusedBits, 0)).getCode());

        PublicKeyInfoReader partial = new PublicKeyInfoReader();
        // Given only 100 bytes, decode returns without throwing and leaves parsed false.
        partial.decode(Arrays.copyOf(rsa, 100), 0);
        assertFalse(partial.parsed);

        AsnBuffer truncated = new AsnBuffer();
        truncated.append(rsa, 0, 100, rsa.length);
        // The same 100 bytes in an AsnBuffer given the full length as its last argument make
        // SignerInfoSet.decode throw with code 150.
        assertEquals(150, assertThrows(ProtocolException.class, () -> new SignerInfoSet().decode(truncated)).getCode());
    }
}
