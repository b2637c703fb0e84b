/*
 * Drives CipherWrapper's six numbered AES modes and checks each against the JDK's Cipher,
 * round-tripping every one. It checks four padding schemes, streaming from setInput to setOutput
 * across a non-final and a final encrypt call, and the events a StatusListener receives. It also
 * covers refusals, each raised as WrappedServiceException, and SymmetricCipher, which derives its
 * key from a password, a salt and a named hash.
 */
package EvriRen;

import static EvriRen.DigestTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CipherWrapperTest
{
    static final byte[] KEY = DigestTest.hex("000102030405060708090a0b0c0d0e0f");
    static final byte[] IV = DigestTest.hex("0f0e0d0c0b0a09080706050403020100");

    @Test
    void everyModeRoundTripsAndMatchesJdk() throws Exception
    {
        // At 33 bytes the message is two full blocks plus one byte. Padded modes grow it to 48,
        // stream modes keep 33, and CTS must steal ciphertext from the second block.
        byte[] msg = "thirty-three bytes of plain text!".getBytes("US-ASCII");
        // Entry i is mode number i, so 0 is CBC, 1 ECB, 2 OFB, 3 CFB, 4 CTS and 5 OFB8.
        String[] jdk = { "CBC/PKCS5Padding", "ECB/PKCS5Padding", "OFB/NoPadding", "CFB/NoPadding", "CTS/NoPadding", "OFB8/NoPadding" };
        for (int mode = 0; mode < 6; mode++)
        {
            CipherWrapper w = new CipherWrapper();
            w.setMode(mode);
            w.setKey(KEY);
            w.setIv(IV);
            byte[] enc = w.encrypt(msg, true);
            Cipher c = Cipher.getInstance("AES/" + jdk[mode]);
            // ECB takes no IV, and the JDK rejects an IvParameterSpec for it, so mode 1 needs its
            // own init call.
            if (mode == 1)
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            else
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            assertArrayEquals(c.doFinal(msg), enc, w.getModeName());
            assertArrayEquals(msg, w.decrypt(enc, true), w.getModeName());
        }
    }

    @Test
    void paddingsAndOpensslOfb() throws Exception
    {
        CipherWrapper w = new CipherWrapper();
        w.setKey(KEY);
        w.setIv(IV);
        byte[] msg = "abc".getBytes("US-ASCII");
        // A 3-byte message pads to one 16-byte block under each scheme, and decrypt must strip
        // exactly the padding it added.
        for (String name : new String[] { "PKCS7", "ZEROS", "ANSIX923", "ISO10126" })
        {
            w.setPaddingModeName(name);
            byte[] enc = w.encrypt(msg, true);
            assertEquals(16, enc.length, name);
            assertArrayEquals(msg, w.decrypt(enc, true), name);
        }
        w.setPaddingMode(CipherWrapper.PADDING_ANSIX923);
        Cipher raw = Cipher.getInstance("AES/CBC/NoPadding");
        raw.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        // Decrypting without unpadding exposes the ANSI X9.23 layout: the 3 message bytes, 12 zero
        // bytes, and a final 0x0d, since 16 - 3 = 13.
        assertEquals("6162630000000000000000000000000d", hex(raw.doFinal(w.encrypt(msg, true))));

        // printf 'hello openssl' | openssl enc -aes-128-ofb -K 0001..0e0f -iv 0f0e..0100
        w.setModeName("OFB");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first call passes null data with final set to false, so the 6 bytes come from the
        // input stream. The second call adds 7 bytes and ends the stream, and OFB adds no padding,
        // so 13 bytes reach the output.
        w.setInput(new ByteArrayInputStream("hello ".getBytes("US-ASCII")));
        w.setOutput(out);
        w.encrypt(null, false);
        w.encrypt("openssl".getBytes("US-ASCII"), true);
        assertEquals("48cc95fedb6c349861718faf00", hex(out.toByteArray()));
    }

    @Test
    void listenerHearsStatusAndProgress()
    {
        List<String> heard = new ArrayList<>();
        CipherWrapper w = new CipherWrapper(new StatusListener()
        {
            public void onStatus(int code, String text)
            {
                heard.add(code + " " + text);
            }

            public void onProgress(long bytes, int calls)
            {
                heard.add(bytes + "/" + calls);
            }
        });
        w.setKey(KEY);
        // Status 1 is sent once, on the first call, and status 2 on the final one. The first
        // progress number is the running byte total (5, then 8) and the second is the size of that
        // call's data (5, then 3).
        w.encrypt(new byte[5], false);
        w.encrypt(new byte[3], true);
        assertEquals("[1 Started, 5/5, 8/3, 2 Finished]", heard.toString());
        assertEquals("Finished", w.translate("2"));
    }

    @Test
    void badKeyBadPaddingBadNames()
    {
        CipherWrapper w = new CipherWrapper();
        // A 10-byte key is accepted by the setter and refused only when encrypt runs.
        w.setKey(new byte[10]);
        assertThrows(WrappedServiceException.class, () -> w.encrypt(new byte[16], true));
        w.setKey(KEY);
        byte[] enc = w.encrypt(new byte[5], true);
        // Five bytes encrypt to a single CBC block, so flipping one ciphertext bit garbles that
        // whole block and the padding check fails with code 103.
        enc[15] ^= 1;
        assertEquals(103, assertThrows(WrappedServiceException.class, () -> w.decrypt(enc, true)).getCode());
        // With no padding, 5 bytes cannot fill a block.
        w.setPaddingModeName("NONE");
        assertThrows(WrappedServiceException.class, () -> w.encrypt(new byte[5], true));
        assertThrows(WrappedServiceException.class, () -> w.setModeName("GCM"));
        assertThrows(WrappedServiceException.class, () -> w.setMode(6));
        // Neither refused setter changed the mode, which is still the default CBC.
        assertEquals("CBC", w.getModeName());
    }

    @Test
    void symmetricCipherDerivesKeyAsOpenssl() throws Exception
    {
        // printf 'hello openssl' | openssl enc -aes-256-cbc -md md5 -S 0102030405060708 -pass pass:secret
        SymmetricCipher s = new SymmetricCipher();
        // Password, salt and hash name together define the key, and here they match the settings
        // in the comment above.
        s.setPassword("secret");
        s.setSalt(DigestTest.hex("0102030405060708"));
        s.setHashName("MD5");
        assertEquals("hello openssl", new String(s.decrypt(DigestTest.hex("2e109f9e9e572dd79876a6a56dfa1e66"), true), "US-ASCII"));
        assertEquals("LhCfnp5XLdeYdqalbfoeZg==", s.transform("hello openssl"));
        s.setPaddingName("ANSIX923");
        assertEquals(SymmetricCipher.PADDING_ANSIX923, s.getPaddingMode());
        // An unknown hash name is taken by the setter and refused only when transform needs it.
        s.setHashName("NOSUCH");
        assertThrows(WrappedServiceException.class, () -> s.transform("x"));
    }
}
