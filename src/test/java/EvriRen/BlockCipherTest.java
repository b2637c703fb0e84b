/*
 * Checks the block cipher classes against fixed test vectors decrypted in ECB, and checks forward
 * ciphering by TEA and by KeyScheduleCipher. It compares BlockDecryptor against the JDK's Cipher
 * in CBC, OFB and CFB, and checks the WrapperException failures for bad keys and bad input
 * lengths. The constructors take a key, an IV (or null), a mode number and a fourth flag; mode 1
 * is the ECB case used with a null or zero IV.
 */
package EvriRen;

import static EvriRen.DigestTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class BlockCipherTest
{
    /**
     * Short alias so the test vectors stay on one line.
     */
    static byte[] h(String s)
    {
        return DigestTest.hex(s);
    }

    @Test
    void blockClassesDecryptVectorsInEcb() throws Exception
    {
        // AesCfbCipher is CAST5, BlockDecryptor AES (FIPS-197 C.1-C.3), TeaCipherStream TEA.
        // CAST5 (RFC 2144 B.1) with a 128-bit key and with a 40-bit key, which takes 12 rounds
        assertEquals("0123456789abcdef", hex(new AesCfbCipher(h("0123456712345678234567893456789a"), new byte[8], 1, 1).process(h("238b4fe5847e44b2"), 0, 8)));
        assertEquals("0123456789abcdef", hex(new AesCfbCipher(h("0123456712"), new byte[8], 1, 1).process(h("7ac816d16e9b302e"), 0, 8)));
        // One plaintext is shared by the three AES cases; the keys are 16, 24 and 32 bytes long.
        String pt = "00112233445566778899aabbccddeeff";
        assertEquals(pt, hex(new BlockDecryptor(h("000102030405060708090a0b0c0d0e0f"), null, 1, 1).process(h("69c4e0d86a7b0430d8cdb78070b4c55a"), 0, 16)));
        assertEquals(pt, hex(new BlockDecryptor(h("000102030405060708090a0b0c0d0e0f1011121314151617"), null, 1, 1).process(h("dda97ca4864cdfe06eaf70a0ec0d7191"), 0, 16)));
        assertEquals(pt, hex(new BlockDecryptor(h("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"), null, 1, 1).process(h("8ea2b7ca516745bfeafc49904b496089"), 0, 16)));
        assertEquals("0102030405060708", hex(new TeaCipherStream(h("0123456712345678234567893456789a"), new byte[8], 1, 1).process(h("773dc179878a81c0"), 0, 8)));
    }

    @Test
    void forwardCiphers() throws Exception
    {
        // TEA in OFB over zeros gives the forward cipher of the zero IV; IDEA's class runs forward in ECB.
        assertEquals("41ea3a0a94baa940", hex(new TeaCipherStream(new byte[16], new byte[8], 3, 1).process(new byte[8], 0, 8)));
        assertEquals("11fbed2b01986de5", hex(new KeyScheduleCipher(h("00010002000300040005000600070008"), null, 1, 1).process(h("0000000100020003"), 0, 8)));
    }

    @Test
    void aesModesMatchJdk() throws Exception
    {
        // The 41-byte message is not a multiple of 16, so CBC must add padding and OFB and CFB
        // must handle a partial final block.
        byte[] key = h("2b7e151628aed2a6abf7158809cf4f3c"), iv = h("000102030405060708090a0b0c0d0e0f");
        byte[] msg = "forty-one bytes of text to be encrypted..".getBytes("US-ASCII");
        // Indexed by BlockDecryptor's mode number. Slots 1 and 2 stay null because the loop only
        // visits modes 0, 3 and 4.
        String[] jdk = { "AES/CBC/PKCS5Padding", null, null, "AES/OFB/NoPadding", "AES/CFB/NoPadding" };
        for (int mode : new int[] { 0, 3, 4 })
        {
            Cipher c = Cipher.getInstance(jdk[mode]);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(msg);
            // The fourth argument is 0 only for mode 0, the one case where the JDK side uses
            // PKCS5Padding.
            assertArrayEquals(msg, new BlockDecryptor(key, iv, mode, mode == 0 ? 0 : 1).process(enc, 0, enc.length), "mode " + mode);
        }
    }

    @Test
    void errors()
    {
        // A 15-byte key fits no AES key size and is refused when the object is built, with code
        // 101.
        assertEquals(101, assertThrows(WrapperException.class, () -> new BlockDecryptor(new byte[15], null, 1, 1)).getCode());
        assertThrows(WrapperException.class, () -> new AesCfbCipher(new byte[4], null, 1, 1));
        // ECB with flag 0 rejects a full block of zeros, and it also rejects 15 bytes, which is
        // not a whole block.
        BlockDecryptor ecb = new BlockDecryptor(new byte[16], null, 1, 0);
        assertThrows(WrapperException.class, () -> ecb.process(new byte[16], 0, 16));
        assertThrows(WrapperException.class, () -> ecb.process(new byte[15], 0, 15));
        assertThrows(WrapperException.class, () -> new BlockDecryptor(new byte[16], new byte[8], 4, 1).process(new byte[3], 0, 3));
    }
}
