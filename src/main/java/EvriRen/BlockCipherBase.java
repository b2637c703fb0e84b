package EvriRen;

/**
 * The block-mode base of the AES, TEA and CAST-128 subclasses (BlockDecryptor, TeaCipherStream
 * through CipherStream, AesCfbCipher through ModeCipher); each sets the pair of key flags.
 */
abstract class BlockCipherBase extends BlockMode
{
    protected int mode;
    protected byte[] block;
    protected boolean keyLoaded;
    protected boolean ready;

    BlockCipherBase(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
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
