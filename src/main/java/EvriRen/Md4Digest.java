/*
 * Computes the 128-bit MD4 digest. hashCore gathers input into 64-byte blocks and runs transform
 * on each full one. hashFinal pads the tail, appends the bit length and writes the four state
 * words out little-endian. The base class's digest calls hashCore, then hashFinal, then reset;
 * after hashFinal, reset has to run before new input is fed.
 */
package EvriRen;

/**
 * MD4 (RFC 1320), which the JDK does not offer; NTLM hashes passwords with it.
 */
class Md4Digest extends MessageDigestBase
{
    private int[] state = new int[4];
    private byte[] buffer = new byte[64];
    /**
     * Bytes waiting in buffer; this is 0 to 63 between calls, because a full block is transformed
     * at once.
     */
    private int bufferLength;
    /**
     * Total bytes fed. hashFinal reads it before feeding the padding, which then adds to it as
     * well.
     */
    private long byteCount;

    Md4Digest()
    {
        hashSize = 128;
        reset();
    }

    @Override
    public void reset()
    {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        bufferLength = 0;
        byteCount = 0;
    }

    @Override
    protected void hashCore(byte[] data, int offset, int length)
    {
        byteCount += length;
        while (length > 0)
        {
            // Copies only what fills the block. With 10 bytes buffered and 100 given, 54 are
            // copied and the block is transformed; the remaining 46 stay buffered on the next
            // pass.
            int n = Math.min(length, 64 - bufferLength);
            System.arraycopy(data, offset, buffer, bufferLength, n);
            bufferLength += n;
            offset += n;
            length -= n;
            if (bufferLength == 64)
            {
                transform();
                bufferLength = 0;
            }
        }
    }

    @Override
    protected byte[] hashFinal()
    {
        long bits = byteCount * 8;
        // Pads to 56 mod 64 and leaves 8 bytes for the length. With 10 bytes buffered the pad is
        // 46+8 = 54 bytes, which fills one block. With 60 buffered it is 60+8 = 68 bytes, which
        // fills two blocks.
        byte[] pad = new byte[(bufferLength < 56 ? 56 : 120) - bufferLength + 8];
        pad[0] = (byte) 0x80;
        // The bit count goes in little-endian, low byte first.
        for (int i = 0; i < 8; i++)
            pad[pad.length - 8 + i] = (byte) (bits >>> (8 * i));
        hashCore(pad, 0, pad.length);
        hashValue = new byte[16];
        for (int i = 0; i < 16; i++)
            hashValue[i] = (byte) (state[i >> 2] >>> (8 * (i & 3)));
        return hashValue;
    }

    private void transform()
    {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++)
            x[i] = (buffer[4 * i] & 0xff) | (buffer[4 * i + 1] & 0xff) << 8 | (buffer[4 * i + 2] & 0xff) << 16 | (buffer[4 * i + 3] & 0xff) << 24;
        int a = state[0], b = state[1], c = state[2], d = state[3];
        // s1 to s3 are each round's shift amounts, taken by step mod 4; order3 is the word order
        // of round 3.
        int[] s1 = { 3, 7, 11, 19 }, s2 = { 3, 5, 9, 13 }, s3 = { 3, 9, 11, 15 };
        int[] order3 = { 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 };
        for (int i = 0; i < 48; i++)
        {
            int f, k, s;
            if (i < 16)
            {
                f = (b & c) | (~b & d);
                k = i;
                s = s1[i & 3];
            }
            else if (i < 32)
            {
                f = ((b & c) | (b & d) | (c & d)) + 0x5a827999;
                // Round 2 takes the words column-wise: steps 16 to 19 give k = 0, 4, 8, 12, and
                // step 20 gives 1.
                k = (i & 3) * 4 + ((i - 16) >> 2);
                s = s2[i & 3];
            }
            else
            {
                f = (b ^ c ^ d) + 0x6ed9eba1;
                k = order3[i - 32];
                s = s3[i & 3];
            }
            // The new value goes into b and the other registers shift along; after 48 steps they
            // are added into state.
            int t = Integer.rotateLeft(a + f + x[k], s);
            a = d;
            d = c;
            c = b;
            b = t;
        }
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }
}
