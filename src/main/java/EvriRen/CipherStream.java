package EvriRen;

/**
 * The block-mode base under the field names of its TEA subclass.
 */
abstract class CipherStream extends BlockMode
{
    protected int mode;
    protected byte[] block;
    protected boolean keyLoaded;
    protected boolean ready;

    CipherStream(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
    {
        super(iv, blockSize, blockSize2, mode, paddingMode);
        this.mode = mode;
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
        return keyLoaded && ready;
    }
}
