package EvriRen;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Iterated HMAC key derivation (PBKDF2, RFC 8018) over the JDK's HMAC: the key is the password,
 * the bytes fed with update are the salt.
 */
class Hmac
{
    private String algorithm = "HmacSHA1";
    private int length = 160;
    private byte[] key = new byte[0];
    private int iterations = 1;
    private ByteArrayOutputStream salt = new ByteArrayOutputStream();

    /** Takes names such as "HMACSHA256" or "hmac-sha1". */
    void setAlgorithm(String name)
    {
        String hash = name.toUpperCase().replaceAll("[^A-Z0-9]", "").replace("HMAC", "");
        algorithm = "Hmac" + hash;
    }

    /** Output length in bits. */
    void setLength(int bits)
    {
        length = bits;
    }

    void setKey(byte[] key)
    {
        this.key = key;
    }

    void setIterations(int iterations)
    {
        this.iterations = iterations;
    }

    void update(byte[] data)
    {
        salt.write(data, 0, data.length);
    }

    byte[] doFinal() throws CryptoException
    {
        try
        {
            Mac mac = Mac.getInstance(algorithm);
            // HMAC pads the key with zeros, so an empty key is the one zero byte.
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, algorithm));
            byte[] s = salt.toByteArray();
            byte[] out = new byte[length / 8];
            for (int block = 1, pos = 0; pos < out.length; block++)
            {
                mac.update(s);
                byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
                byte[] t = u.clone();
                for (int i = 1; i < iterations; i++)
                {
                    u = mac.doFinal(u);
                    for (int j = 0; j < t.length; j++)
                        t[j] ^= u[j];
                }
                int n = Math.min(t.length, out.length - pos);
                System.arraycopy(t, 0, out, pos, n);
                pos += n;
            }
            return out;
        }
        catch (GeneralSecurityException e)
        {
            throw new CryptoException("Unsupported HMAC algorithm: " + algorithm, e);
        }
    }
}
