/*
 * Checks Pbkdf1Deriver against outside reference values. With an MD5 password and salt it must
 * produce OpenSSL's key and IV. Given an HMAC hash name, it runs PBKDF2 and must match RFC 6070.
 */
package EvriRen;

import static EvriRen.DigestTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KeyDerivationTest
{
    @Test
    void opensslKeyAndIv() throws Exception
    {
        // openssl enc -aes-128-cbc -md md5 -pass pass:password -S 0102030405060708 -P
        Pbkdf1Deriver d = new Pbkdf1Deriver();
        d.setPassword("password");
        d.setSalt(hex("0102030405060708"));
        byte[] key = new byte[16], iv = new byte[16];
        // One derived stream fills both arrays, 16 bytes for the key and the next 16 for the IV,
        // using a single iteration.
        d.deriveKey(1, key, iv, false);
        assertEquals("e7b0971e52ca5cc8d0539fb3412f6316", hex(key));
        assertEquals("f7ba2e6ee293d9f3457b99436b51ce02", hex(iv));
    }

    @Test
    void hmacNamesRunPbkdf2Rfc6070() throws Exception
    {
        byte[] salt = "salt".getBytes("US-ASCII");
        // Both "HMACSHA1" and "hmac-sha1" select PBKDF2 with HMAC-SHA1; 1 and 4096 iterations at
        // 20 bytes each are the RFC 6070 vectors.
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", hex(Pbkdf1Deriver.deriveBytes(1, "HMACSHA1", "password", salt, 20, false)));
        assertEquals("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633", hex(Pbkdf1Deriver.deriveBytes(4096, "hmac-sha1", "password", salt, 20, false)));
    }

    @Test
    void unknownHashIsRefused()
    {
        // An unknown hash name fails with CryptoException before the null salt matters.
        assertThrows(CryptoException.class, () -> Pbkdf1Deriver.deriveBytes(1, "NOSUCH", "p", null, 8, false));
    }
}
