package EvriRen;

import java.io.ByteArrayOutputStream;

/**
 * Decrypts data in a block mode around a subclass's single-block step. The step runs on the
 * shared block buffer: the inverse cipher in modes 0 (CBC) and 1 (ECB), the forward cipher in
 * modes 3 (OFB) and 4 (CFB), which need only that direction. Padding 0 removes PKCS#7 padding
 * after ECB or CBC; padding 1 leaves the data as it is.
 */
abstract class BlockMode
{
    private final byte[] iv;
    private final int blockSize;
    private final int cipherModeValue;
    private final int paddingValue;
    /** The block the subclass's step works on in place. */
    final byte[] work;

    BlockMode(byte[] iv, int blockSize, int blockSize2, int mode, int paddingMode)
    {
        this.iv = iv == null ? new byte[0] : iv;
        this.blockSize = blockSize;
        this.cipherModeValue = mode;
        this.paddingValue = paddingMode;
        this.work = new byte[blockSize];
    }

    /** Runs the cipher on the work block in place. */
    abstract void cipherBlock() throws Exception;

    /** Whether the subclass has its key schedule. */
    abstract boolean keyed();

    /** Decrypts len bytes of data from off, starting from the IV. */
    byte[] process(byte[] data, int off, int len) throws Exception
    {
        if (!keyed())
            throw new WrapperException(101, "The cipher has no key.");
        if (cipherModeValue < 0 || cipherModeValue > 4 || cipherModeValue == 2)
            throw new WrapperException(101, "Unsupported block mode " + cipherModeValue + ".");
        if (paddingValue != 0 && paddingValue != 1)
            throw new WrapperException(101, "Unsupported padding mode " + paddingValue + ".");
        boolean chained = cipherModeValue <= 1;
        if (chained && len % blockSize != 0)
            throw new WrapperException(101, "The data is not a whole number of " + blockSize + "-byte blocks.");
        if (cipherModeValue != 1 && iv.length != blockSize)
            throw new WrapperException(101, "The IV must be " + blockSize + " bytes.");
        byte[] register = iv.clone();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int pos = 0; pos < len; pos += blockSize)
        {
            int n = Math.min(blockSize, len - pos);
            if (chained)
            {
                System.arraycopy(data, off + pos, work, 0, blockSize);
                cipherBlock();
                for (int i = 0; cipherModeValue == 0 && i < blockSize; i++)
                    work[i] ^= register[i];
                if (cipherModeValue == 0)
                    System.arraycopy(data, off + pos, register, 0, blockSize);
                out.write(work, 0, blockSize);
            }
            else
            {
                System.arraycopy(register, 0, work, 0, blockSize);
                cipherBlock();
                for (int i = 0; i < n; i++)
                    out.write(work[i] ^ data[off + pos + i]);
                if (cipherModeValue == 3)
                    System.arraycopy(work, 0, register, 0, blockSize);
                else
                    System.arraycopy(data, off + pos, register, 0, n);
            }
        }
        byte[] result = out.toByteArray();
        if (chained && paddingValue == 0)
        {
            int pad = result.length == 0 ? 0 : result[result.length - 1] & 0xff;
            if (pad < 1 || pad > blockSize)
                throw new WrapperException(101, "Bad PKCS#7 padding.");
            for (int i = result.length - pad; i < result.length; i++)
                if ((result[i] & 0xff) != pad)
                    throw new WrapperException(101, "Bad PKCS#7 padding.");
            result = ByteArrays.subArray(result, 0, result.length - pad);
        }
        return result;
    }
}
