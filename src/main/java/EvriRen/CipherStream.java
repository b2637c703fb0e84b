package EvriRen;

/**
 * The block-mode base under the name its TEA subclass uses (see BlockCipherBase).
 */
abstract class CipherStream extends BlockCipherBase
{
    CipherStream(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
    {
        super(iv, blockSize, blockSize2, mode, paddingMode);
    }
}
