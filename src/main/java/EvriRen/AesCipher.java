/*
 * Encrypts and decrypts single 16-byte AES blocks on key schedules that expandKey builds. The
 * static initializer computes the S-box and its inverse once, and every round step reads them. A
 * caller first calls expandKey with int arrays that hold at least 4 * (rounds + 1) words. It then
 * passes enc to encryptBlock and dec to decryptBlock, each with the returned round count. Block
 * bytes are held column by column, so index 4 * c + r is row r of column c.
 */
package EvriRen;

/**
 * The AES block cipher (FIPS-197) on expanded key schedules, for the block-mode classes.
 */
final class AesCipher
{
    private static final int[] SBOX = new int[256];
    private static final int[] INV_SBOX = new int[256];

    static
    {
        // Walks the multiplicative group with generator 3 and its inverse 0xf6 to get each
        // inverse, then applies the affine map.
        int p = 1, q = 1;
        // The loop ends when p comes back to 1, after it has visited all 255 non-zero values, so
        // each of them gets an entry; zero is handled after the loop.
        do
        {
            p = p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x11b : 0);
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xff;
            if ((q & 0x80) != 0)
                q ^= 0x09;
            int s = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4) ^ 0x63;
            SBOX[p] = s;
            INV_SBOX[s] = p;
        }
        while (p != 1);
        // Zero has no inverse, so its entry is only the affine constant.
        SBOX[0] = 0x63;
        INV_SBOX[0x63] = 0;
    }

    private AesCipher()
    {
    }

    private static int rotl8(int x, int n)
    {
        return ((x << n) | (x >>> (8 - n))) & 0xff;
    }

    private static int xtime(int x)
    {
        // Multiplies by x in GF(2^8) and reduces by the AES polynomial 0x11b when the top bit
        // carries out.
        return ((x << 1) ^ ((x & 0x80) != 0 ? 0x11b : 0)) & 0xff;
    }

    private static int mul(int x, int y)
    {
        // Shift-and-add product: for y = 3 it adds x, then xtime(x), and stops, so the result is
        // xtime(x) ^ x.
        int r = 0;
        for (; y != 0; y >>= 1, x = xtime(x))
            if ((y & 1) != 0)
                r ^= x;
        return r;
    }

    private static int subWord(int w)
    {
        return SBOX[w >>> 24] << 24 | SBOX[(w >>> 16) & 0xff] << 16 | SBOX[(w >>> 8) & 0xff] << 8 | SBOX[w & 0xff];
    }

    /**
     * Expands a 16, 24 or 32-byte key into the forward schedule (enc) and the round-reversed
     * schedule (dec), and returns the round count.
     */
    static int expandKey(byte[] key, int[] enc, int[] dec)
    {
        int nk = key.length / 4;
        // Only 16, 24 and 32-byte keys pass, giving 10, 12 or 14 rounds; a 32-byte key needs 60
        // words in each schedule array.
        if (key.length % 8 != 0 || nk < 4 || nk > 8 || nk == 5 || nk == 7)
            throw new WrapperException(101, "Invalid AES key length: " + key.length + " bytes.");
        int rounds = nk + 6;
        int words = 4 * (rounds + 1);
        for (int i = 0; i < nk; i++)
            enc[i] = (key[4 * i] & 0xff) << 24 | (key[4 * i + 1] & 0xff) << 16 | (key[4 * i + 2] & 0xff) << 8 | (key[4 * i + 3] & 0xff);
        // rcon is doubled in the field after each use, so it runs 1, 2, 4 and so on up to 0x80,
        // then 0x1b.
        int rcon = 1;
        for (int i = nk; i < words; i++)
        {
            int t = enc[i - 1];
            if (i % nk == 0)
            {
                t = subWord(Integer.rotateLeft(t, 8)) ^ (rcon << 24);
                rcon = xtime(rcon);
            }
            else if (nk > 6 && i % nk == 4)
                t = subWord(t);
            enc[i] = enc[i - nk] ^ t;
        }
        // dec holds the round keys in reverse order, so decryptBlock can count its rounds upward
        // while it uses the last encryption key first.
        for (int r = 0; r <= rounds; r++)
            System.arraycopy(enc, 4 * (rounds - r), dec, 4 * r, 4);
        return rounds;
    }

    private static void addRoundKey(byte[] s, int[] w, int round)
    {
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++)
                s[4 * c + r] ^= (byte) (w[4 * round + c] >>> (24 - 8 * r));
    }

    private static void subBytes(byte[] s, int[] box)
    {
        for (int i = 0; i < 16; i++)
            s[i] = (byte) box[s[i] & 0xff];
    }

    /** Row r moves left by r * dir columns. */
    private static void shiftRows(byte[] s, int dir)
    {
        byte[] t = s.clone();
        for (int c = 0; c < 4; c++)
            for (int r = 1; r < 4; r++)
                s[4 * c + r] = t[4 * ((c + dir * r + 8) % 4) + r];
    }

    private static void mixColumns(byte[] s, int a, int b, int c, int d)
    {
        for (int col = 0; col < 16; col += 4)
        {
            int s0 = s[col] & 0xff, s1 = s[col + 1] & 0xff, s2 = s[col + 2] & 0xff, s3 = s[col + 3] & 0xff;
            // Each output byte is a weighted sum of the column in the field, and the list of
            // weights rotates right by one place for each row.
            s[col] = (byte) (mul(s0, a) ^ mul(s1, b) ^ mul(s2, c) ^ mul(s3, d));
            s[col + 1] = (byte) (mul(s0, d) ^ mul(s1, a) ^ mul(s2, b) ^ mul(s3, c));
            s[col + 2] = (byte) (mul(s0, c) ^ mul(s1, d) ^ mul(s2, a) ^ mul(s3, b));
            s[col + 3] = (byte) (mul(s0, b) ^ mul(s1, c) ^ mul(s2, d) ^ mul(s3, a));
        }
    }

    /** Encrypts the 16-byte block in place with the forward schedule. */
    static void encryptBlock(byte[] block, int[] schedule, int rounds)
    {
        addRoundKey(block, schedule, 0);
        for (int round = 1; round <= rounds; round++)
        {
            subBytes(block, SBOX);
            shiftRows(block, 1);
            // The last round leaves out MixColumns, and decryptBlock matches this by skipping the
            // inverse step in its last round.
            if (round < rounds)
                mixColumns(block, 2, 3, 1, 1);
            addRoundKey(block, schedule, round);
        }
    }

    /** Decrypts the 16-byte block in place with the round-reversed schedule. */
    static void decryptBlock(byte[] block, int[] schedule, int rounds)
    {
        addRoundKey(block, schedule, 0);
        for (int round = 1; round <= rounds; round++)
        {
            shiftRows(block, -1);
            subBytes(block, INV_SBOX);
            addRoundKey(block, schedule, round);
            if (round < rounds)
                mixColumns(block, 14, 11, 13, 9);
        }
    }
}
