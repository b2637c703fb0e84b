/*
 * Covers the name=value token parsers and NamedTextBuffer. NameValue splits an optionally indexed
 * name from a quoted or bare value and converts it to int, long or boolean. EscapedNameValue adds
 * backslash escapes and non-numeric bracket names. NamedTextBuffer keeps its text as UTF-8 bytes
 * and clones independently.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NameValuesTest {

	@Test
	void nameValueParsesIndexedTokensFlagsAndHex() {
		// Surrounding spaces are trimmed, [2] becomes the index, the quotes are stripped and the
		// 0x prefix makes the value hex, so 0x1F gives 31.
		NameValue nv = new NameValue(" Port[2] = \"0x1F\" ");
		assertEquals("Port", nv.getName());
		assertEquals(2, nv.getIndex());
		assertEquals(31, nv.getInt());
		// A hex value wider than 32 bits still parses through getLong.
		assertEquals(0xFFFFFFFFFFL, new NameValue("big=0xffFFffFFff").getLong());
		assertTrue(nv.matches("PORT"));
		NameValue flag = new NameValue("verbose");
		assertTrue(flag.isFlag());
		assertTrue(new NameValue("on=Yes").getBoolean());
		assertFalse(new NameValue("on=0").getBoolean());
	}

	@Test
	void nameValueRefusesMalformedValues() {
		// A value that is neither a boolean word nor a number fails with code 202, and the integer
		// error names both the name and the raw value.
		NtlmException e = assertThrows(NtlmException.class, () -> new NameValue("on=maybe").getBoolean());
		assertEquals(202, e.getCode());
		assertEquals("Error parsing integer value \"n\": [0xZZ]", assertThrows(NtlmException.class, () -> new NameValue("n=0xZZ").getInt()).getMessage());
	}

	@Test
	void escapedNameValueProcessesEscapesAndNamedIndexes() {
		// With true, escapes are processed: \t, \n, \" and \\ become their characters. A
		// non-numeric bracket like [Accept] leaves the index at -1.
		EscapedNameValue nv = new EscapedNameValue("Header[Accept]=\"a\\tb\\n\\\"c\\\\\"", true);
		assertEquals("a\tb\n\"c\\", nv.getValue());
		assertEquals("Header", nv.getName());
		assertEquals(-1, nv.getIndex());
		// Without the flag the backslash is kept as written.
		assertEquals("a\\tb", new EscapedNameValue("x=\"a\\tb\"").getValue());
		assertEquals(3, new EscapedNameValue("x[3]=0x10").getIndex());
		assertEquals(16, new EscapedNameValue("x[3]=0x10").getInt());
		// A bad number here raises ProtocolException with the same 202 code that NameValue uses.
		assertEquals(202, assertThrows(ProtocolException.class, () -> new EscapedNameValue("x=abc").getLong()).getCode());
	}

	@Test
	void namedTextBufferKeepsUtf8TextAndClonesIndependently() throws Exception {
		NamedTextBuffer buffer = new NamedTextBuffer("part", "h\u00e9llo", "Content-Type: text/plain");
		// length counts UTF-8 bytes: "héllo" has five characters, but é takes two bytes, so it is
		// 6.
		assertEquals(6, buffer.length());
		// The second argument is a count: from offset 1 it takes é's two bytes and the l. Offset 4
		// with 5 bytes runs past the 6 and throws.
		assertArrayEquals(new byte[] { (byte) 0xC3, (byte) 0xA9, 'l' }, buffer.getBytes(1, 3));
		// Changing the clone's text must leave the original's text unchanged.
		NamedTextBuffer copy = (NamedTextBuffer) buffer.clone();
		copy.setText("other");
		assertEquals("h\u00e9llo", buffer.getText());
		assertEquals("other", copy.getText());
		assertThrows(IndexOutOfBoundsException.class, () -> buffer.getBytes(4, 5));
	}
}
