package EvriRen;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Crypto
{
    /**
     * Encrypts data using RC4.
     * 
     * @param data
     *      The data to encrypt.
     * @param key
     *      The encryption key.
     * 
     * @return
     *      The encrypted data
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "RC4");

        // Instantiate a Cipher object
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        // Encrypt data
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "RC4");

        // Instantiate a Cipher object
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        // We now decrypt the original data
        return cipher.doFinal(data);
    }
}
