package EvriRen;

/**
 * The block-mode base under the field names of its AES subclass.
 */
abstract class BlockCipherBase extends BlockMode
{
    protected int cipherMode;
    protected byte[] block;
    protected boolean decrypting;
    protected boolean keySet;

    BlockCipherBase(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
    {
        super(iv, blockSize, blockSize2, mode, paddingMode);
        cipherMode = mode;
        block = work;
    }

    protected abstract void processBlock() throws Exception;

    @Override
    void cipherBlock() throws Exception
    {
        processBlock();
    }

    @Override
    boolean keyed()
    {
        return decrypting && keySet;
    }
}
