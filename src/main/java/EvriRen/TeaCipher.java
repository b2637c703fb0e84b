/*
 * Encrypts and decrypts single 8-byte blocks in place with TEA. expandKey turns a 16-byte key into
 * four words once, and encryptBlock and decryptBlock take that word array for every block.
 */
package EvriRen;

/**
 * The TEA block cipher (Wheeler and Needham): 64-bit blocks, a 128-bit key as four big-endian
 * words, 32 cycles.
 */
final class TeaCipher
{
    private static final int DELTA = 0x9E3779B9;

    private TeaCipher()
    {
    }

    private static int word(byte[] b, int off)
    {
        // Reads big-endian: bytes 01 02 03 04 give 0x01020304; masking with 0xff keeps the sign
        // bits of negative bytes out.
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }

    private static void put(byte[] b, int off, int v)
    {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    static void expandKey(byte[] key, int[] k)
    {
        // Any other key length is refused with code 101.
        if (key.length != 16)
            throw new WrapperException(101, "Invalid TEA key length: " + key.length + " bytes.");
        for (int i = 0; i < 4; i++)
            k[i] = word(key, 4 * i);
    }

    static void encryptBlock(byte[] block, int[] k)
    {
        int v0 = word(block, 0), v1 = word(block, 4), sum = 0;
        for (int i = 0; i < 32; i++)
        {
            sum += DELTA;
            v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
        }
        put(block, 0, v0);
        put(block, 4, v1);
    }

    static void decryptBlock(byte[] block, int[] k)
    {
        // Starts from the sum the encryption loop ends with (int overflow wraps the same way) and
        // runs the rounds backwards, undoing v1 before v0.
        int v0 = word(block, 0), v1 = word(block, 4), sum = DELTA * 32;
        for (int i = 0; i < 32; i++)
        {
            v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            sum -= DELTA;
        }
        put(block, 0, v0);
        put(block, 4, v1);
    }
}
