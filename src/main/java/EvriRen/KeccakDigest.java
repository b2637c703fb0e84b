package EvriRen;

/**
 * Implementation of the Keccak message digest.
 */
public class KeccakDigest extends HashBase {

    /**
     * One constant per round, indexed by round number in keccakF: 24 entries for 24 rounds.
     */
    public static final long[] ROUND_CONSTANTS = new long[] {1L, 0x8082L, 0x800000000000808aL, 0x8000000080008000L, 0x808bL,
                                                             0x80000001L, 0x8000000080008081L, 0x8000000000008009L, 0x8aL, 0x88L, 0x80008009L, 0x8000000aL,
                                                             0x8000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L, 0x8000000000008002L,
                                                             0x8000000000000080L, 0x800aL, 0x800000008000000aL, 0x8000000080008081L, 0x8000000000008080L,
                                                             0x80000001L, 0x8000000080008008L};

    /**
     * Indexed [x][y], the same way as state in the rho step.
     */
    public static final long[][] ROTATION_OFFSETS = new long[][] {{ 0L, 36L, 3L, 41L, 18L }, {1L, 44L, 10L, 45L, 2L},
                                                                  {62L, 6L, 43L, 15L, 61L}, {28L, 55L, 25L, 21L, 56L}, {27L, 20L, 39L, 8L, 14L}};

    /**
     * 5x5 lanes of 64 bits, indexed [x][y].
     */
    protected long[][] state = null;
    /**
     * Input bytes not yet forming a whole block. update keeps queueLength below rateBytes between
     * calls.
     */
    protected byte[] queue = null;
    protected int rateBytes; // block size in bytes
    protected int queueLength = 0; // bytes
    protected int variant;

    /**
     * Create a KeccakDigest with default length = 512 bits.
     */
    public KeccakDigest() {
        // init
        this.digestBits = 512;
        // 72 bytes is 576 bits, or 9 lanes. 1600 - 576 leaves 1024 bits of capacity, twice the
        // 512-bit digest.
        rateBytes = 72;
        this.variant = 1;
        try {
            this.reset();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Sets the variant. Valid values are 1 (Keccak) and 2 (SHA-3).
     * @param variant
     */
    public void setVariant(int variant){
        if (variant == 1 || variant == 2) {
            this.variant = variant;
        } else {
            throw new WrapperException("Invalid version.");
        }
    }
    
    /**
     * Copies into the target's existing arrays, so the target must already be reset. Its queue
     * must be at least as long as this one (both are 144 bytes after reset).
     */
    protected void copyTo(KeccakDigest digest) {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                digest.state[i][j] = state[i][j];
            }
        }
        System.arraycopy(queue, 0, digest.queue, 0, queue.length);
        digest.queueLength = queueLength;
        digest.rateBytes = rateBytes;
        digest.digestBits = digestBits;
        digest.variant = variant;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        KeccakDigest d = new KeccakDigest();
        copyTo(d);
        return d;
    }

    @Override
    protected byte[] doFinal() {
        // Pads the queued tail to one block and absorbs it, then reads the digest from the first
        // rate lanes, x before y, with the least significant byte first.
        byte[] padded = padMessage(queue, queueLength);
        processBlocks(padded, rateBytes);

        outputBuffer = new byte[digestBits / 8];
        int laneCount = 0;
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                // Only rate lanes are read. With 72 bytes those are lanes 0..8, and the 64-byte
                // digest needs 8 of them.
                if (x + 5 * y >= rateBytes / 8) {
                    continue;
                }
                long lane = state[x][y];
                for (int i = 0; i < 8; i++) {
                    if (laneCount < digestBits / 8) {
                        outputBuffer[laneCount] = (byte)lane;
                        laneCount++;
                        // The sign-extending shift is harmless because only the low byte is kept
                        // at each step.
                        lane = lane >> 8;
                    }
                }
            }
        }
        return outputBuffer;
    }

    @Override
    protected void update(byte[] data, int offset, int length) {
        if (data == null) {
            throw new ArgumentNullException("data");
        }
        // The test is strict less-than, so a call that exactly fills the queue absorbs it at once
        // and the queue is never full when doFinal pads it.
        if (length < rateBytes - queueLength) {
            System.arraycopy(data, offset, queue, queueLength, length);
            queueLength += length;
        } else {
            int bytesToAdd = 0;
            if (queueLength > 0) {
                bytesToAdd = rateBytes - queueLength;
                System.arraycopy(data, offset, queue, queueLength, bytesToAdd);
                processBlocks(queue, rateBytes);
            }
            // Example: rate 72, queueLength 10, length 200. 62 bytes complete the queue, 72 more
            // are absorbed directly, and the last 66 are queued.
            if (length - bytesToAdd >= rateBytes) {
                byte[] chunk = new byte[length - bytesToAdd - ((length - bytesToAdd) % rateBytes)];
                System.arraycopy(data, offset + bytesToAdd, chunk, 0, chunk.length);
                processBlocks(chunk, chunk.length);
            }
            queueLength = ((length - bytesToAdd) % rateBytes);
            if (queueLength > 0) {
                System.arraycopy(data, offset + length - queueLength, queue, 0, queueLength);
            }
        }
    }

    @Override
    public void reset() throws HashStateException {
        // Clears the absorbed state and queued bytes. Digest size, rate and variant are kept.
        queueLength = 0;
        state = new long[5][];
        for (int i = 0; i < state.length; i++)
            state[i] = new long[5];
        queue = new byte[144];
    }

    /**
     * Pads the message to a multiple of the block size.
     */
    private byte[] padMessage(byte[] message, int messageLength) {
        // messageLength is always below rateBytes here, so this is exactly one block. 10 gives 72,
        // and 0 gives a whole padding block of 72.
        int paddedLength = messageLength + rateBytes - (messageLength % rateBytes);
        byte[] paddedMessage = new byte[paddedLength];

        System.arraycopy(message, 0, paddedMessage, 0, messageLength);

        // When only the block's last byte is free, the start and end markers share it: 0x81 is
        // 0x01 | 0x80, 0x86 is 0x06 | 0x80.
        if ((messageLength % rateBytes) > rateBytes - 2) {
            paddedMessage[messageLength] = (byte)(variant == 2 ? 0x86 : 0x81);
        } else {
            if (variant == 2) {
                // SHA-3
                paddedMessage[messageLength] = 0x06;
            } else {
                // Keccak
                paddedMessage[messageLength] = 0x01;
            }
            paddedMessage[paddedLength - 1] = (byte)0x80;
        }
        return paddedMessage;
    }

    /**
     * Absorbs whole blocks into the state.
     */
    private void processBlocks(byte[] data, int byteCount) {
        if (byteCount % rateBytes != 0) {
            throw new WrapperException("The message size must be an integral multiple of the block size.");
        }
        int blockCount = byteCount / rateBytes;
        // Lanes per block: 72 / 8 = 9.
        int lanesPerBlock = rateBytes / 8;
        // A lane's byte offset is (x + 5y + blockNumber * lanesPerBlock) * 8. For block 1, x 3, y 1
        // that is (3 + 5 + 9) * 8 = 136.
        for (int blockNumber = 0; blockNumber < blockCount; blockNumber++) {
            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < 5; x++) {
                    if (x + 5 * y >= lanesPerBlock) {
                        // Nothing to XOR at this position.
                        continue;
                    }
                    // We have a 64 bit word to XOR into the state.
                    state[x][y] ^= readLane(data, (x + blockNumber * lanesPerBlock + 5 * y) * 8);
                }
            }
            keccakF(state);
        }
    }

    /**
     * Reads one little-endian 64-bit lane.
     */
    private static long readLane(byte[] data, int offset) {
        // The byte at offset is the least significant.
        return (long)(data[offset + 7] & 0xFF) << 56 | (long)(data[offset + 6] & 0xFF) << 48 | (long)(data[offset + 5] & 0xFF) << 40
                | (long)(data[offset + 4] & 0xFF) << 32 | (long)(data[offset + 3] & 0xFF) << 24 | (long)(data[offset + 2] & 0xFF) << 16
                | (long)(data[offset + 1] & 0xFF) << 8 | (long)(data[offset + 0] & 0xFF);
    }

    /**
     * Permutation of Keccak.
     */
    private static void keccakF(long[][] state) {
        for (int roundNumber = 0; roundNumber < 24; roundNumber++) {
            keccakRound(state, ROUND_CONSTANTS[roundNumber]);
        }
    }

    /**
     * Round function.
     * 
     * @param state
     * @param roundConstant
     */
    private static void keccakRound(long[][] state, long roundConstant) {
        long[] C = new long[5], D = new long[5];
        long[][] B = new long[5][];
        for (int i = 0; i < 5; i++)
            B[i] = new long[5];

        // Theta
        for (int x = 0; x < 5; x++) {
            C[x] = state[x][0] ^ state[x][1] ^ state[x][2] ^ state[x][3] ^ state[x][4];
        }
        for (int x = 0; x < 5; x++) {
            // (x + 4) % 5 is x - 1 mod 5 without going negative. The second term rotates C[x+1]
            // left by 1.
            D[x] = C[(x + 4) % 5] ^ (C[(x + 1) % 5] << 1 | C[(x + 1) % 5] >>> 63);
        }
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                state[x][y] = state[x][y] ^ D[x];
            }
        }

        // Rho and pi
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                // For offset 0, Java masks the shift count, so >>> 64 acts as >>> 0. OR-ing the
                // lane with itself leaves it unchanged, which is the correct zero rotation.
                B[y][mod(2 * x + 3 * y, 5)] = state[x][y] << ROTATION_OFFSETS[x][y] | state[x][y] >>> (64 - ROTATION_OFFSETS[x][y]);
            }
        }

        // Chi
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                state[x][y] = B[x][y] ^ (~B[mod(x + 1, 5)][y] & B[mod(x + 2, 5)][y]);
            }
        }

        // Iota
        state[0][0] = state[0][0] ^ roundConstant;
    }

    /**
     * Returns the non-negative value of a mod n.
     * 
     * @param a
     * @param n
     * @return a mod n
     */
    private static int mod(int a, int n) {
        // The result lies in 0..|n|-1. For example, mod(-1, 5) returns 4. n = 0 throws
        // ArithmeticException.
        if (n < 0) {
            return mod(-a, -n);
        }
        int result = a % n;
        if (result < 0) {
            result += n;
        }
        return result;
    }

}
