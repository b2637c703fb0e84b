/*
 * Computes SHA-1 incrementally. hashCore copies input into a 64-byte buffer and compresses each
 * full block into five state words while counting the bits. hashFinal pads the last block, appends
 * the 64-bit bit count and writes the state out as 20 bytes. reset restores the starting values,
 * so an instance can hash a new message. After hashFinal, another call returns the same digest
 * without padding again.
 */
package EvriRen;

/**
 * Implementation of the FIPS PUB 180-1 compliant Secure Hash Algorithm 1
 * (SHA-1).
 */
public class Sha1Digest2
extends MessageDigestBase
{
    /**
     * One additive constant for each group of twenty steps, as the SHA-1 standard defines.
     */
    private static final int[] ROUND_CONSTANTS = {
        0x5A827999,
        0x6ED9EBA1,
        0x8F1BBCDC,
        0xCA62C1D6
    };

    private int[]  state       = new int[20];
    /**
     * The number of bytes waiting in buffer, from 0 to 64; at 64 a block is processed and it
     * returns to 0.
     */
    private int    bufferLength = 0;
    private byte[] buffer      = new byte[64];
    /**
     * countHigh and countLow together form the 64-bit count of bits hashed so far, with countLow
     * treated as unsigned.
     */
    private int    countHigh   = 0;
    private int    countLow    = 0;
    /**
     * Set once padding has run, so later hashFinal calls only rewrite the digest from the state.
     */
    private boolean  finished   = false;

    /**
     * The 80-word message schedule, rebuilt for each block.
     */
    private int[]  schedule = new int[80];

    public Sha1Digest2()
    {
        hashSize = 160;
        
        try
        {
            reset();
        }
        catch(Exception ex){}
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // A fresh instance receives element-by-element copies, so the clone shares no arrays and
        // can continue hashing independently.
        Sha1Digest2 copy = new Sha1Digest2();

        for(int i = 0; i < 20; i++)
        {
            copy.state[i] = state[i];
        }

        copy.bufferLength = bufferLength;

        for(int j = 0; j < buffer.length; j++)
        {
            copy.buffer[j] = buffer[j];
        }

        copy.countHigh = countHigh;
        copy.countLow = countLow;
        copy.finished = finished;

        for(int j = 0; j < schedule.length; j++)
        {
            copy.schedule[j] = schedule[j];
        }

        return copy;
    }

    @Override
    public void reset() throws CryptoException
    {
        countLow = 0;
        countHigh = 0;
        bufferLength = 0;
        // The standard SHA-1 starting values of the five state words.
        state[0]     = 0x67452301;
        state[1]     = 0xEFCDAB89;
        state[2]     = 0x98BADCFE;
        state[3]     = 0x10325476;
        state[4]     = 0xC3D2E1F0;
        finished     = false;
    }

    /**
     * Pads the message (if necessary) and adds the bits representing the
     * message's length, then returns the digest.
     */
    @Override
    protected byte[] hashFinal()
    {
        if(!finished)
        {
            // Pad the message
            padMessage();

            // Clear the buffer
            for(int i = 0; i < 64; i++)
            {
                buffer[i] = 0;
            }

            // The counters are zeroed after their value has been written into the final block.
            countLow = 0;
            countHigh = 0;
            finished = true;
        }

        // Write the state words out as big-endian bytes
        this.hashValue = new byte[20];

        for(int i = 0; i < 20; i++)
        {
            // Four bytes per word, most significant first. For example, i = 5 reads state[1]
            // shifted right by 16, its second-highest byte.
            this.hashValue[i] = (byte)(state[i >>> 2] >>> 8 * (3 - (i & 3)));
        }

        return this.hashValue;
    }

    @Override
    protected void hashCore(byte[] message, int offset, int length)
    {
        if(message == null)
        {
            // A null message is rejected before any state changes.
            throw new NullArgumentException("data");
        }

        while(length > 0)
        {
            // Copies at most what fits in the current block. For example, with 60 bytes buffered
            // and 10 given, 4 are copied and a block is processed, then the remaining 6 are
            // buffered.
            int bytesToHash = Math.min(length, 64 - bufferLength);
            ArrayUtil.copy(message, offset, buffer, bufferLength, bytesToHash);

            offset += bytesToHash;
            length -= bytesToHash;
            bufferLength += bytesToHash;

            // Update the number of bits hashed.
            int newCountLow = countLow + bytesToHash * 8;

            // A carry happens when an unsigned count at or above 2^31 wraps to a small value. For
            // example, countLow -8 plus 8 gives 0 and increments countHigh. Each step adds at most
            // 512 bits, so this test catches every wrap.
            if(countLow < 0 && newCountLow >= 0)
            {
                countHigh++;

                // When countHigh itself wraps to 0, the method returns without storing the new low
                // count or hashing the remaining input.
                if(countHigh == 0)
                {
                    // overflow
                    return;
                }
            }

            countLow = newCountLow;

            // Hash the data
            if(bufferLength == 64)
            {
                // processBlock empties the buffer by setting bufferLength back to 0.
                processBlock();
            }
        }
    }

    /**
     * Process the block.
     */
    private void processBlock()
    {
        // Load the message block into the words
        for(int i = 0; i < 16; i++)
        {
            // We do this by shifting 8 bits at a time into the 32 bit words
            schedule[i] = (buffer[i * 4] << 24) & 0xFF000000;
            // Java bytes are signed and widen with sign extension, so each shifted byte is masked.
            // For example, 0x80 shifted by 16 gives 0xFF800000, and the mask keeps 0x00800000.
            schedule[i] |= (buffer[i * 4 + 1] << 16) & 0x00FF0000;
            schedule[i] |= (buffer[i * 4 + 2] << 8) & 0x0000FF00;
            schedule[i] |= (buffer[i * 4 + 3]) & 0x000000FF;
        }

        // Each later word is the XOR of the words 3, 8, 14 and 16 positions back, rotated left by
        // one bit.
        for(int i = 16; i < 80; i++)
        {
            int temp = schedule[i - 3] ^
                       schedule[i - 8] ^
                       schedule[i - 14] ^
                       schedule[i - 16];

            // Rotate once to the left
            schedule[i] = (temp << 1) | (temp >>> 31);
        }

        // Eighty steps in groups of twenty
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int e = state[4];

        // Steps 0 to 19 use the choose function: bits of c where b is 1, bits of d where b is 0.
        for(int i = 0; i < 20; i++)
        {
            // Process the round
            int temp = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e +
                       schedule[i] + ROUND_CONSTANTS[0];
            e = d;
            d = c;
            // b is rotated left by 30 bits.
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // Steps 20 to 39 and 60 to 79 use the parity function b ^ c ^ d.
        for(int i = 20; i < 40; i++)
        {
            int temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e +
                       schedule[i] + ROUND_CONSTANTS[1];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // Steps 40 to 59 use the majority function.
        for(int i = 40; i < 60;  i++)
        {
            int temp = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e +
                       schedule[i] + ROUND_CONSTANTS[2];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        for(int i = 60; i < 80; i++)
        {
            int temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e +
                       schedule[i] + ROUND_CONSTANTS[3];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // int overflow performs the required addition modulo 2^32.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        bufferLength = 0;
    }

    /**
     * Pad the message as described in the specs.
     */
    private void padMessage()
    {
        // The 0x80 byte plus the 8-byte length need 9 bytes. With more than 55 bytes buffered they
        // cannot fit, so an extra block is processed. For example, with 60 bytes, 0x80 goes at 60,
        // zeros fill to 64, the block is processed, and positions 0 to 55 are zeroed. With exactly
        // 55, 0x80 lands at 55 and the length follows directly.
        if(bufferLength > 63 - 8)
        {
            buffer[bufferLength++] = (byte)0x80;

            while(bufferLength < 64)
            {
                buffer[bufferLength++] = 0;
            }

            processBlock();

            while(bufferLength < 64 - 8)
            {
                buffer[bufferLength++] = 0;
            }
        }
        else
        {
            buffer[bufferLength++] = (byte)0x80;

            while(bufferLength < 64 - 8)
            {
                buffer[bufferLength++] = 0;
            }
        }

        // The bit count is stored big-endian in the last eight bytes, high word first.
        buffer[64 - 8] = (byte)(countHigh >>> 24);
        buffer[64 - 7] = (byte)(countHigh >>> 16);
        buffer[64 - 6] = (byte)(countHigh >>> 8);
        buffer[64 - 5] = (byte)countHigh;
        buffer[64 - 4] = (byte)(countLow >>> 24);
        buffer[64 - 3] = (byte)(countLow >>> 16);
        buffer[64 - 2] = (byte)(countLow >>> 8);
        buffer[64 - 1] = (byte)countLow;
        processBlock();
    }
}
