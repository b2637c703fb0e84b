package EvriRen;

/**
 * Byte array slices and copies.
 */
class ByteArrays
{
    /** A new array of length bytes of src from offset. */
    static byte[] subArray(byte[] src, int offset, int length)
    {
        byte[] out = new byte[length];
        System.arraycopy(src, offset, out, 0, length);
        return out;
    }

    static byte[] copyRange(byte[] src, int offset, int length)
    {
        return subArray(src, offset, length);
    }

    static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
    {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    /** Whether two option names are the same, ignoring case. */
    static boolean matchesName(String name, String other)
    {
        return name.equalsIgnoreCase(other);
    }

    /** Hex digits without "0x", as a number of up to 64 bits. */
    static long parseHexLong(String hex)
    {
        return Long.parseUnsignedLong(hex, 16);
    }
}
