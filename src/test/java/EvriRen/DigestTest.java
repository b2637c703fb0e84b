/*
 * Checks the project's digest and keyed-digest classes against fixed lowercase hex results, using
 * small helpers that turn hex text into bytes, bytes into hex, and text into US-ASCII bytes. The
 * MD5, SHA-1 and HMAC cases pass a byte array to a no-key or key-taking constructor, call digest
 * and compare the hex output. The SHA3 cases instead set a KeccakDigest to variant 2 and compare
 * it with the JDK's SHA3-512 MessageDigest, including once with input fed by two offset update
 * calls and finished with doFinal.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class DigestTest
{
    /**
     * Reads two hex digits per output byte, so an odd-length string loses its last digit because
     * length / 2 rounds down; a non-hex pair makes Integer.parseInt throw NumberFormatException.
     * Example: "0bff" gives 0x0b and (byte) 0xff, which is -1.
     */
    static byte[] hex(String s)
    {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        // With a byte argument, %02x formats the unsigned value padded to two digits, so -1
        // becomes "ff" and 11 becomes "0b".
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] ascii(String s)
    {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void md5AndHmacMd5() throws Exception
    {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new Md5Digest().digest(ascii("abc"))));
        // The keyed constructors take the raw key bytes; here that is 16 bytes, each 0x0b.
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0x0b);
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d", hex(new Md5Digest(key).digest(ascii("Hi There"))));
    }

    @Test
    void sha1BothClassesAndHmacSha1() throws Exception
    {
        byte[] q = ascii("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq");
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(new Sha1Digest().digest(q)));
        Sha1Digest2 sha = new Sha1Digest2();
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(sha.digest(q)));
        // The same Sha1Digest2 instance is reused after an earlier digest, so this empty-input
        // check only passes if digest starts the next message from a fresh state.
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", hex(sha.digest(new byte[0])));
        // One million bytes run through many 64-byte SHA-1 blocks, testing the buffering across
        // blocks as well as the final length encoding.
        byte[] million = new byte[1000000];
        Arrays.fill(million, (byte) 'a');
        assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", hex(sha.digest(million)));
        byte[] key = new byte[20];
        Arrays.fill(key, (byte) 0x0b);
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", hex(new Sha1Digest(key).digest(ascii("Hi There"))));
    }

    @Test
    void hmacSha256Rfc4231() throws Exception
    {
        byte[] key = new byte[20];
        Arrays.fill(key, (byte) 0x0b);
        assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7",
            hex(new HmacSha256(key).digest(ascii("Hi There"))));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
            hex(new HmacSha256(ascii("Jefe")).digest(ascii("what do ya want for nothing?"))));
    }

    @Test
    void keccak512() throws Exception
    {
        KeccakDigest k = new KeccakDigest();
        assertEquals("18587dc2ea106b9a1563e32b3312421ca164c7f1f07bc922a9c83d77cea3a1e5d0c69910739025372dc14ac9642629379540c17e2a65b19d77aa511a9d00bb96",
            hex(k.digest(ascii("abc"))));
    }

    @Test
    void sha3Variant512MatchesJdkAtEveryPaddingLength() throws Exception
    {
        // 71 bytes leave one free byte in the block, where both padding markers share it.
        KeccakDigest k = new KeccakDigest();
        // Variant 2 selects the SHA3 padding that matches the JDK's SHA3-512; the plain
        // constructor in the previous test gives a different digest for the same "abc" input.
        k.setVariant(2);
        MessageDigest jdk = MessageDigest.getInstance("SHA3-512");
        // Besides the 71-byte case, 72 bytes exactly fills one 72-byte SHA3-512 block, 3 stays far
        // inside it and 200 spans more than two blocks.
        for (int n : new int[] { 3, 71, 72, 200 })
        {
            byte[] msg = new byte[n];
            for (int i = 0; i < n; i++)
                msg[i] = (byte) i;
            assertArrayEquals(jdk.digest(msg), k.digest(msg), "length " + n);
        }
    }

    @Test
    void keccakUpdateReadsFromOffset() throws Exception
    {
        byte[] msg = new byte[200];
        // (byte) (i * 7) wraps past 127, so the message covers many different byte values,
        // including negative ones.
        for (int i = 0; i < msg.length; i++)
            msg[i] = (byte) (i * 7);
        KeccakDigest k = new KeccakDigest();
        k.setVariant(2);
        // The two calls read msg[5..15) and msg[15..200), which is 195 bytes in a row, the same
        // range that copyOfRange(msg, 5, 200) hashes on the JDK side.
        k.update(msg, 5, 10);
        k.update(msg, 15, 185);
        assertArrayEquals(MessageDigest.getInstance("SHA3-512").digest(Arrays.copyOfRange(msg, 5, 200)), k.doFinal());
    }

    @Test
    void errors()
    {
        // Any variant number other than the ones accepted is rejected with WrapperException; 3 is
        // one such value.
        assertThrows(WrapperException.class, () -> new KeccakDigest().setVariant(3));
    }
}
