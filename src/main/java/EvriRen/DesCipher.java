package EvriRen;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES on single 8-byte blocks through the JDK, with the weak and semi-weak key tests of FIPS 74.
 */
class DesCipher
{
    private static final long[] WEAK_KEYS = { 0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL, 0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL };
    private static final long PARITY_CLEARED = 0xFEFEFEFEFEFEFEFEL;

    /** 1 encrypts, anything else decrypts. */
    int direction = 1;
    int mode;
    byte[] key;

    static boolean isWeakKey(byte[] key)
    {
        long k = 0;
        for (int i = 0; i < 8; i++)
            k = k << 8 | (key[i] & 0xff);
        for (long weak : WEAK_KEYS)
            if ((k & PARITY_CLEARED) == (weak & PARITY_CLEARED))
                return true;
        return false;
    }

    static boolean isSemiWeakKey(byte[] key)
    {
        try
        {
            // The JDK's table holds the weak and the semi-weak keys together.
            return DESKeySpec.isWeak(key, 0) && !isWeakKey(key);
        }
        catch (InvalidKeyException e)
        {
            return false;
        }
    }

    /** The block engine: this cipher with its key and direction. */
    DesCipher getEngine()
    {
        return this;
    }

    /** Runs one block of len (8) bytes from in to out. */
    void processBlock(byte[] in, int inOff, int len, byte[] out, int outOff) throws GeneralSecurityException
    {
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(direction == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        des.doFinal(in, inOff, len, out, outOff);
    }
}
