package EvriRen;

/**
 * The block-mode base under the field names of its CAST-128 subclass.
 */
abstract class ModeCipher extends BlockMode
{
    protected boolean _isInner;
    protected boolean _codingMode;
    protected int mode;
    protected byte[] eXorN;

    ModeCipher(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
    {
        super(iv, blockSize, blockSize2, mode, paddingMode);
        this.mode = mode;
        eXorN = work;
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
        return _isInner && _codingMode;
    }
}
