/*
 * Checks RC4 two ways. Rc4Cipher's keystream must match the Key/Plaintext test vector. Rc4Crypto
 * must round-trip the Secret/"Attack at dawn" vector.
 */
package EvriRen;

import static EvriRen.DigestTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class Rc4Test
{
    static byte[] bytes(String s)
    {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void keystreamContinuesAcrossCalls()
    {
        Rc4Cipher rc4 = new Rc4Cipher();
        rc4.setKey(bytes("Key"));
        byte[] a = new byte[4], b = new byte[5];
        // Run over zero-filled arrays, process then transform give the first 4 and next 5
        // keystream bytes, which shows the two calls share cipher state.
        rc4.process(a);
        rc4.transform(b);
        byte[] plain = bytes("Plaintext"), out = new byte[9];
        for (int i = 0; i < 9; i++)
            out[i] = (byte) (plain[i] ^ (i < 4 ? a[i] : b[i - 4]));
        // XOR of the nine keystream bytes with "Plaintext" must equal the published ciphertext.
        assertEquals("bbf316e8d940af0ad3", hex(out));
    }

    @Test
    void jdkRc4EncryptsAndDecrypts() throws Exception
    {
        byte[] c = Rc4Crypto.encrypt(bytes("Attack at dawn"), bytes("Secret"));
        assertEquals("45a01f645fc35b383552544b9bf5", hex(c));
        // Decrypting with the same key must restore the text, as RC4 is its own inverse.
        assertEquals("Attack at dawn", new String(Rc4Crypto.decrypt(c, bytes("Secret")), StandardCharsets.US_ASCII));
    }
}
