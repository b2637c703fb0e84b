/*
 * Builds NTLM messages with NtlmAuth.buildToken and checks them byte for byte. challenge makes a
 * server CHALLENGE_MESSAGE with chosen flags, and field reads a length-and-offset buffer back out
 * of a message. The tests compare responses with the MS-NLMP 4.2.2 values and check the negotiate
 * flags and string encodings. They also check refusal of bad challenges and the DES weak-key
 * tests.
 */
package EvriRen;

import static EvriRen.DigestTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class NtlmAuthTest
{
    /** A CHALLENGE_MESSAGE with the given flags, server challenge 0123456789abcdef and no target info. */
    static byte[] challenge(int flags)
    {
        // Layout, in order: the signature, message type 2, an empty target-name buffer, the flags,
        // the 8-byte server challenge, 8 reserved bytes, an empty target-info buffer and an 8-byte
        // version.
        NtlmMessageBuffer m = new NtlmMessageBuffer();
        m.writeString("NTLMSSP");
        m.writeInt32(2);
        m.writeInt64(0);
        m.writeInt32(flags);
        m.writeBytes(DigestTest.hex("0123456789abcdef"));
        m.writeInt64(0);
        m.writeInt64(0);
        m.writeBytes(DigestTest.hex("0601b01d0000000f"));
        return m.toByteArray();
    }

    static byte[] field(byte[] message, int offset)
    {
        NtlmMessageBuffer m = new NtlmMessageBuffer(message);
        // Only the low byte of the two-byte length is read, so this helper handles fields up to
        // 255 bytes.
        int length = m.getBytes(offset, 2)[0] & 0xff;
        // The 32-bit offset sits four bytes after the length, past the two-byte maximum length.
        NtlmMessageBuffer at = new NtlmMessageBuffer(m.getBytes(offset + 4, 4));
        return m.getBytes(at.readInt32(), length);
    }

    @Test
    void ntlmV1ResponsesMatchMsNlmp422()
    {
        // MS-NLMP 4.2.2: user "User", domain "Domain", password "Password", flags 0xe2028233.
        byte[] auth = new NtlmAuth(false).buildToken("h", "Domain\\User", "", "Password", "", challenge(0xe2028233));
        assertEquals("NTLMSSP", new NtlmMessageBuffer(auth).readString());
        // The LM response is at 0x0C, the NT response at 0x14, the domain at 0x1C and the user at
        // 0x24; names are UTF-16LE because the flags' low bit asks for Unicode.
        assertEquals("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13", hex(field(auth, 0x0C)));
        assertEquals("67c43011f30298a2ad35ece64f16331c44bdbed927841f94", hex(field(auth, 0x14)));
        assertEquals("Domain", new String(field(auth, 0x1C), StandardCharsets.UTF_16LE));
        assertEquals("User", new String(field(auth, 0x24), StandardCharsets.UTF_16LE));
    }

    @Test
    void negotiateThenSessionResponse()
    {
        NtlmAuth auth = new NtlmAuth(false);
        // An empty input token starts the exchange with a NEGOTIATE message of type 1.
        byte[] negotiate = auth.buildToken("h", "User", "Domain", "Password", "", new byte[0]);
        NtlmMessageBuffer n = new NtlmMessageBuffer(negotiate);
        assertEquals("NTLMSSP", n.readString());
        assertEquals(1, n.readInt32());
        // Bit 0x2000 is masked out, so every other flag bit must match exactly.
        assertEquals(0xa2089207, n.readInt32() & ~0x2000);
        assertEquals("Domain", new String(field(negotiate, 0x10), StandardCharsets.US_ASCII));

        // OEM only: strings stay ASCII; NTLM2 session response puts the client challenge in the LM slot.
        byte[] reply = auth.buildToken("h", "User", "Domain", "Password", "", challenge(0x00080202));
        byte[] lm = field(reply, 0x0C);
        // Only the first 8 bytes of the 24-byte LM field carry data; the remaining 16 must be
        // zero.
        assertEquals("00000000000000000000000000000000", hex(java.util.Arrays.copyOfRange(lm, 8, 24)));
        assertEquals(24, field(reply, 0x14).length);
        assertEquals("User", new String(field(reply, 0x24), StandardCharsets.US_ASCII));
        assertEquals(0, new NtlmAuth(true).buildToken("h", "u", "", "p", "", new byte[0]).length);
    }

    @Test
    void challengeWithoutExtendedSessionSecurityGetsTheV1Response()
    {
        NtlmAuth auth = new NtlmAuth(false);
        // The negotiate step runs first, so the challenge is handled by an object that has already
        // sent a message.
        auth.buildToken("h", "Domain\\User", "", "Password", "", new byte[0]);
        byte[] reply = auth.buildToken("h", "Domain\\User", "", "Password", "", challenge(0xe2028233));
        // Without the 0x00080000 flag in the challenge, the NT response equals the plain version 1
        // value checked in the first test.
        assertEquals("67c43011f30298a2ad35ece64f16331c44bdbed927841f94", hex(field(reply, 0x14)));
        // The flags of the AUTHENTICATE message sit at 0x3C, and the extended session security bit
        // must stay clear.
        assertEquals(0, new NtlmMessageBuffer(new NtlmMessageBuffer(reply).getBytes(0x3C, 4)).readInt32() & 0x00080000);
    }

    @Test
    void badChallengesAreRefused()
    {
        byte[] bad = challenge(0x00080201);
        // A damaged signature, the two flag sets below and a message cut to 40 bytes must each
        // raise NtlmException.
        bad[0] = 'X';
        assertThrows(NtlmException.class, () -> new NtlmAuth(false).buildToken("h", "u", "", "p", "", bad));
        assertThrows(NtlmException.class, () -> new NtlmAuth(false).buildToken("h", "u", "", "p", "", challenge(0x00080200)));
        assertThrows(NtlmException.class, () -> new NtlmAuth(false).buildToken("h", "u", "", "p", "", challenge(0x00000001)));
        assertThrows(NtlmException.class, () -> new NtlmAuth(false).buildToken("h", "u", "", "p", "", java.util.Arrays.copyOf(challenge(1), 40)));
    }

    @Test
    void desWeakKeys()
    {
        // All-0xFE is a DES weak key but not semi-weak, the 01FE pattern is semi-weak, and
        // 133457799BBCDFF1 is not weak.
        assertTrue(DesCipher.isWeakKey(DigestTest.hex("fefefefefefefefe")));
        assertFalse(DesCipher.isSemiWeakKey(DigestTest.hex("fefefefefefefefe")));
        assertTrue(DesCipher.isSemiWeakKey(DigestTest.hex("01fe01fe01fe01fe")));
        assertFalse(DesCipher.isWeakKey(DigestTest.hex("133457799bbcdff1")));
    }
}
