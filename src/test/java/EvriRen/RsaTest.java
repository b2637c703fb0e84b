/*
 * Checks the RSA code against the JDK. RsaKeyDecoder must yield the same CRT components as the
 * JDK's own parse of the same key, whether it is stored as PKCS#1 or PKCS#8. RsaCipher's PKCS#1
 * v1.5 encryption, decryption and signing must interoperate with the JDK's Cipher and Signature.
 * Last, it checks that the component holder classes read their byte arrays as unsigned big-endian
 * numbers.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.crypto.Cipher;
import org.junit.jupiter.api.Test;

class RsaTest
{
    /**
     * Reads the whole resource as one token, since \A never matches again after the start. It then
     * removes the BEGIN and END armor lines; the MIME decoder skips the remaining line breaks.
     */
    static byte[] der(String resource) throws Exception
    {
        String pem = new java.util.Scanner(RsaTest.class.getResourceAsStream(resource), "US-ASCII").useDelimiter("\\A").next();
        return Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", ""));
    }

    /**
     * BigInteger.toByteArray prepends a zero sign byte when the top bit is set; for example 0x80
     * gives {0x00, 0x80}, trimmed here to {0x80}.
     */
    static byte[] unsigned(BigInteger n)
    {
        byte[] b = n.toByteArray();
        return b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    @Test
    void pkcs1AndPkcs8KeysFromOpenssl() throws Exception
    {
        // openssl genrsa -traditional 512; openssl pkcs8 -topk8 -nocrypt
        RSAPrivateCrtKey jdk = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der("rsa512-pkcs8.pem")));
        for (String file : new String[] { "rsa512-pkcs1.pem", "rsa512-pkcs8.pem" })
        {
            RsaKeyDecoder k = new RsaKeyDecoder(der(file), "pw");
            assertEquals(jdk.getModulus(), k.modulus, file);
            assertEquals(jdk.getPublicExponent(), k.publicExponent);
            assertEquals(jdk.getPrivateExponent(), k.privateExponent);
            assertEquals(jdk.getPrimeP(), k.prime1);
            assertEquals(jdk.getPrimeQ(), k.prime2);
            assertEquals(jdk.getPrimeExponentP(), k.exponent1);
            assertEquals(jdk.getPrimeExponentQ(), k.exponent2);
            assertEquals(jdk.getCrtCoefficient(), k.coefficient);
        }
        // A SEQUENCE header that claims five content bytes but is followed by only two is refused
        // with code 280.
        WrapperException e = assertThrows(WrapperException.class, () -> new RsaKeyDecoder(new byte[] { 0x30, 5, 2, 1 }, "pw"));
        assertEquals(280, e.getCode());
    }

    @Test
    void pkcs1v15AgainstJdk() throws Exception
    {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives a 128-byte modulus, which sets the size limits tested below.
        g.initialize(1024);
        java.security.KeyPair kp = g.generateKeyPair();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();
        byte[] n = unsigned(priv.getModulus()), e = unsigned(priv.getPublicExponent()), d = unsigned(priv.getPrivateExponent());
        byte[] msg = "session key".getBytes("US-ASCII");

        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, priv);
        // The class encrypts with the public exponent and the JDK decrypts, so the padding must
        // match the JDK's PKCS1Padding.
        assertArrayEquals(msg, c.doFinal(RsaCipher.encrypt(msg, n, e, false)));
        c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        assertArrayEquals(msg, RsaCipher.decrypt(c.doFinal(msg), n, d));

        Signature s = Signature.getInstance("NONEwithRSA");
        s.initSign(priv);
        s.update(msg);
        // NONEwithRSA pads the raw message with the deterministic block type 1, so signing through
        // encrypt with d and the flag set must give identical bytes.
        assertArrayEquals(s.sign(), RsaCipher.encrypt(msg, n, d, true));

        // With a 128-byte modulus, PKCS#1 v1.5 fits at most 128 - 11 = 117 bytes, so 120 bytes are
        // refused with code 220.
        assertEquals(220, assertThrows(WrapperException.class, () -> RsaCipher.encrypt(new byte[120], n, e, false)).getCode());
        // A ciphertext equal to the modulus is refused with the same code.
        assertEquals(220, assertThrows(WrapperException.class, () -> RsaCipher.decrypt(n, n, d)).getCode());
    }

    @Test
    void keysFromComponents()
    {
        RsaKeyComponents c = new RsaKeyComponents();
        // The bytes 0xff, 0x01 must read as 65281, not as a negative number.
        c.modulus = new byte[] { (byte) 0xff, 1 };
        RsaPrivateKeyParams p = new RsaPrivateKeyParams(c, "pw");
        assertEquals(BigInteger.valueOf(0xff01), p.modulus);
        assertNull(p.publicExponent);
        KeyMaterial m = new KeyMaterial();
        // A single 0x80 byte gives 128, so the top bit is not taken as a sign here either.
        m.keyPart3 = new byte[] { (byte) 0x80 };
        assertEquals(BigInteger.valueOf(128), new KeyDecoder(m, "pw").keyPart3);
    }
}
