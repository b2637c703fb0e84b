/*
 * Lets a subclass supply BlockMode's single-block step through transform, and reports a key only
 * once both initialized and keyed are set.
 */
package EvriRen;

/**
 * The block-mode base under the field names of its IDEA subclass.
 */
abstract class BlockTransformBase extends BlockMode
{
    protected byte[] block;
    protected boolean initialized;
    protected boolean keyed;

    BlockTransformBase(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
    {
        super(iv, blockSize, blockSize2, mode, paddingMode);
        // Same array as work, so transform edits the block BlockMode copies in and out.
        block = work;
    }

    protected abstract void transform() throws Exception;

    @Override
    void cipherBlock() throws Exception
    {
        transform();
    }

    @Override
    boolean keyed()
    {
        return initialized && keyed;
    }
}
