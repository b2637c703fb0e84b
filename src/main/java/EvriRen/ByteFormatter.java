/*
 * Static lookups by OpenPGP algorithm id, each masking the id with & 0xff so a byte such as (byte)
 * 200 reads as 200, not -56. createCipher checks the id against the key-length table before
 * building a BlockCipher, and setCipherMode and setPaddingMode write that cipher's fields before
 * it is initialized. The remaining methods give names, block size, messages and hex text.
 */
package EvriRen;

/**
 * OpenPGP algorithm ids: names, key lengths and ciphers; hex text and error texts.
 */
final class ByteFormatter
{
    /**
     * SYMMETRIC and KEY_LENGTHS share the id as index; an empty name or a 0 length marks an id not
     * handled, such as 5 or 6.
     */
    private static final String[] SYMMETRIC = { "Plaintext", "IDEA", "TripleDES", "CAST5", "Blowfish", "", "", "AES128", "AES192", "AES256" };
    private static final int[] KEY_LENGTHS = { 0, 16, 24, 16, 16, 0, 0, 16, 24, 32 };
    private static final String[] HASHES = { "", "MD5", "SHA1", "RIPEMD160", "", "", "", "", "SHA256", "SHA384", "SHA512", "SHA224" };

    private ByteFormatter()
    {
    }

    /** Key length in bytes of a symmetric algorithm. */
    static int keyLengthOf(byte algorithm)
    {
        int a = algorithm & 0xff;
        // Ids past the table or with length 0 are rejected; for example 0 names Plaintext but has
        // no key.
        if (a >= KEY_LENGTHS.length || KEY_LENGTHS[a] == 0)
            throw new ApiException(101, "Unsupported symmetric algorithm " + a + ".");
        return KEY_LENGTHS[a];
    }

    static BlockCipher createCipher(byte algorithm)
    {
        // Called only to reject unsupported ids; the length it returns is discarded.
        keyLengthOf(algorithm);
        return new BlockCipher(algorithm & 0xff);
    }

    static void setCipherMode(BlockCipher cipher, int mode)
    {
        cipher.mode = mode;
    }

    static void setPaddingMode(BlockCipher cipher, int padding)
    {
        cipher.padding = padding;
    }

    static int blockSizeBits(BlockCipher cipher)
    {
        // Ids 7 and up, the AES entries, give 128-bit blocks; the others give 64.
        return cipher.algorithm >= 7 ? 128 : 64;
    }

    static String errorMessage(int code)
    {
        if (code == 130)
            return "Cannot decrypt the session key.";
        return "OpenPGP error " + code + ".";
    }

    static String algorithmName(byte algorithm)
    {
        int a = algorithm & 0xff;
        // Out-of-range or empty entries give "Unknown(n)"; for example 5 gives "Unknown(5)".
        return a < SYMMETRIC.length && SYMMETRIC[a].length() > 0 ? SYMMETRIC[a] : "Unknown(" + a + ")";
    }

    /** Name of a hash algorithm id. */
    static String hashAlgorithmName(byte algorithm)
    {
        int a = algorithm & 0xff;
        return a < HASHES.length && HASHES[a].length() > 0 ? HASHES[a] : "Unknown(" + a + ")";
    }

    static void appendHex(byte[] data, int length, DataBuffer out)
    {
        StringBuilder sb = new StringBuilder();
        // Only the first length bytes, two uppercase hex digits each.
        for (int i = 0; i < length; i++)
            sb.append(String.format("%02X", data[i]));
        out.appendText(sb.toString());
    }
}
