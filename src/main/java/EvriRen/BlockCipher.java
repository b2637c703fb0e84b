package EvriRen;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A decrypting block cipher chosen by OpenPGP algorithm id, with its block mode and padding (as
 * BlockMode numbers them); initialize gives the keyed cipher. IDEA, CAST5 and AES run on the
 * project's block classes, TripleDES and Blowfish on the JDK.
 */
class BlockCipher
{
    final int algorithm;
    int mode;
    int padding;

    BlockCipher(int algorithm)
    {
        this.algorithm = algorithm;
    }

    BlockMode initialize(byte[] key, byte[] iv) throws Exception
    {
        switch (algorithm)
        {
            case 1:
                return new KeyScheduleCipher(key, iv, mode, padding);
            case 3:
                return new AesCfbCipher(key, iv, mode, padding);
            case 7:
            case 8:
            case 9:
                return new BlockDecryptor(key, iv, mode, padding);
            default:
                String name = algorithm == 2 ? "DESede" : "Blowfish";
                final Cipher jdk = Cipher.getInstance(name + "/ECB/NoPadding");
                jdk.init(mode == 3 || mode == 4 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, name));
                return new BlockMode(iv, 8, 8, mode, padding)
                {
                    @Override
                    void cipherBlock() throws Exception
                    {
                        jdk.doFinal(work, 0, 8, work, 0);
                    }

                    @Override
                    boolean keyed()
                    {
                        return true;
                    }
                };
        }
    }
}
