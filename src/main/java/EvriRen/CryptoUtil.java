package EvriRen;

import java.security.SecureRandom;

/**
 * Secure random bytes, and the settings of a block cipher.
 */
final class CryptoUtil
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil()
    {
    }

    static byte[] randomBytes(int count)
    {
        byte[] b = new byte[count];
        RANDOM.nextBytes(b);
        return b;
    }

    /** 1 encrypts, anything else decrypts. */
    static void setDirection(DesCipher cipher, int direction)
    {
        cipher.direction = direction;
    }

    static void setMode(DesCipher cipher, int mode)
    {
        cipher.mode = mode;
    }

    static void setKey(DesCipher cipher, byte[] key)
    {
        cipher.key = key;
    }
}
