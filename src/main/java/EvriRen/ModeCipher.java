package EvriRen;

/**
 * The block-mode base under the name its CAST-128 subclass uses (see BlockCipherBase).
 */
abstract class ModeCipher extends BlockCipherBase
{
    ModeCipher(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
    {
        super(iv, blockSize, blockSize2, mode, paddingMode);
    }
}
