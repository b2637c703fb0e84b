package EvriRen;

/**
 * The block-mode base under the field names of its AES, TEA and CAST-128 subclasses (BlockDecryptor,
 * TeaCipherStream through CipherStream, AesCfbCipher through ModeCipher); each sets its own pair of
 * key flags.
 */
abstract class BlockCipherBase extends BlockMode
{
    protected int cipherMode;
    protected int mode;
    protected byte[] block;
    protected byte[] eXorN;
    protected boolean decrypting;
    protected boolean keySet;
    protected boolean keyLoaded;
    protected boolean ready;
    protected boolean _isInner;
    protected boolean _codingMode;

    BlockCipherBase(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
    {
        super(iv, blockSize, blockSize2, mode, paddingMode);
        cipherMode = mode;
        this.mode = mode;
        block = work;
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
        return decrypting && keySet || keyLoaded && ready || _isInner && _codingMode;
    }
}
