/*
 * Inflates a deflate stream piece by piece. setInput feeds compressed bytes to a bit reader.
 * inflate alternates between two steps: copying the 32 KB sliding window into the caller's buffer,
 * and calling decodeBlock to refill it. decodeBlock is a state machine over block headers, stored
 * blocks and Huffman-coded blocks. decodeLiterals works through coded data with its own sub-state
 * (10 to 13), so both can return partway when bits run out and carry on at the next call. The
 * match length and distance tables are static arrays that every constructor fills.
 */
package EvriRen;

public class DeflateDecoder {

    // Block decoding state
    protected int state;

    // Step within a Huffman-coded block
    int subState;

    /**
     * In decodeLiterals, extraBits holds the number of extra bits still to read.
     */
    int extraBits = 0;
    /**
     * Length of the pending match. Together with matchDistance, extraBits and subState it is kept
     * across calls, so a match cut short by missing input carries on in decodeLiterals.
     */
    int matchLength = 0;

    /**
     * Distance of the pending match: the base from DIST_BASE, plus the extra bits once they are
     * read.
     */
    int matchDistance = 0;
    // Bytes left in a stored block
    int storedLength = 0;

    // Input buffer
    protected BitInput input;

    // Set once the header of the last block was read
    private boolean finalBlock = false;

    // Length and distance tables

    protected static int[] LENGTH_BASE = new int[29];
    /**
     * Extra bits read after a length symbol, indexed by symbol minus 257. For example, symbol 265
     * has base 11 and one extra bit, giving a length of 11 or 12.
     */
    protected static int[] LENGTH_EXTRA_BITS = new int[29];
    /**
     * Distance bases indexed by distance symbol. For example, symbol 4 has base 5 and one extra
     * bit, giving a distance of 5 or 6.
     */
    protected static int[] DIST_BASE = new int[32];
    protected static int[] DIST_EXTRA_BITS = new int[32];

    // Dynamic decoding
    private DynamicHeaderDecoder dynamicDecoder;

    // Huffman tables
    private HuffmanTable literalTable;
    /**
     * Set to the fixed tables or to those built from a dynamic header, always before state 8 is
     * entered.
     */
    private HuffmanTable distTable;

    // Output buffer, or sliding window
    protected SlidingWindow window;

    /**
     * totalOut grows by each byte copied out in inflate; totalIn grows by each len passed to
     * setInput, whether or not those bytes have been consumed.
     */
    protected int totalOut;
    protected int totalIn;

    /**
     * Fills the shared static tables; repeated construction writes the same values again.
     */
    protected void initTables() {
        int i = 0;

        LENGTH_BASE[i++] = 3;
        LENGTH_BASE[i++] = 4;
        LENGTH_BASE[i++] = 5;
        LENGTH_BASE[i++] = 6;
        LENGTH_BASE[i++] = 7;
        LENGTH_BASE[i++] = 8;
        LENGTH_BASE[i++] = 9;
        LENGTH_BASE[i++] = 10;
        LENGTH_BASE[i++] = 11;
        LENGTH_BASE[i++] = 13;
        LENGTH_BASE[i++] = 15;
        LENGTH_BASE[i++] = 17;
        LENGTH_BASE[i++] = 19;
        LENGTH_BASE[i++] = 23;
        LENGTH_BASE[i++] = 27;
        LENGTH_BASE[i++] = 31;
        LENGTH_BASE[i++] = 35;
        LENGTH_BASE[i++] = 43;
        LENGTH_BASE[i++] = 51;
        LENGTH_BASE[i++] = 59;
        LENGTH_BASE[i++] = 67;
        LENGTH_BASE[i++] = 83;
        LENGTH_BASE[i++] = 99;
        LENGTH_BASE[i++] = 115;
        LENGTH_BASE[i++] = 131;
        LENGTH_BASE[i++] = 163;
        LENGTH_BASE[i++] = 195;
        LENGTH_BASE[i++] = 227;
        // The last length symbol, 285, maps to 258 with no extra bits. That is the largest match,
        // which is why decodeLiterals keeps 258 bytes of window free.
        LENGTH_BASE[i++] = 258;

        i = 0;

        LENGTH_EXTRA_BITS[i++] = 0;
        LENGTH_EXTRA_BITS[i++] = 0;
        LENGTH_EXTRA_BITS[i++] = 0;
        LENGTH_EXTRA_BITS[i++] = 0;
        LENGTH_EXTRA_BITS[i++] = 0;
        LENGTH_EXTRA_BITS[i++] = 0;
        LENGTH_EXTRA_BITS[i++] = 0;
        LENGTH_EXTRA_BITS[i++] = 0;
        LENGTH_EXTRA_BITS[i++] = 1;
        LENGTH_EXTRA_BITS[i++] = 1;
        LENGTH_EXTRA_BITS[i++] = 1;
        LENGTH_EXTRA_BITS[i++] = 1;
        LENGTH_EXTRA_BITS[i++] = 2;
        LENGTH_EXTRA_BITS[i++] = 2;
        LENGTH_EXTRA_BITS[i++] = 2;
        LENGTH_EXTRA_BITS[i++] = 2;
        LENGTH_EXTRA_BITS[i++] = 3;
        LENGTH_EXTRA_BITS[i++] = 3;
        LENGTH_EXTRA_BITS[i++] = 3;
        LENGTH_EXTRA_BITS[i++] = 3;
        LENGTH_EXTRA_BITS[i++] = 4;
        LENGTH_EXTRA_BITS[i++] = 4;
        LENGTH_EXTRA_BITS[i++] = 4;
        LENGTH_EXTRA_BITS[i++] = 4;
        LENGTH_EXTRA_BITS[i++] = 5;
        LENGTH_EXTRA_BITS[i++] = 5;
        LENGTH_EXTRA_BITS[i++] = 5;
        LENGTH_EXTRA_BITS[i++] = 5;
        LENGTH_EXTRA_BITS[i++] = 0;

        i = 0;

        DIST_BASE[i++] = 1;
        DIST_BASE[i++] = 2;
        DIST_BASE[i++] = 3;
        DIST_BASE[i++] = 4;
        DIST_BASE[i++] = 5;
        DIST_BASE[i++] = 7;
        DIST_BASE[i++] = 9;
        DIST_BASE[i++] = 13;
        DIST_BASE[i++] = 17;
        DIST_BASE[i++] = 25;
        DIST_BASE[i++] = 33;
        DIST_BASE[i++] = 49;
        DIST_BASE[i++] = 65;
        DIST_BASE[i++] = 97;
        DIST_BASE[i++] = 129;
        DIST_BASE[i++] = 193;
        DIST_BASE[i++] = 257;
        DIST_BASE[i++] = 385;
        DIST_BASE[i++] = 513;
        DIST_BASE[i++] = 769;
        DIST_BASE[i++] = 1025;
        DIST_BASE[i++] = 1537;
        DIST_BASE[i++] = 2049;
        DIST_BASE[i++] = 3073;
        DIST_BASE[i++] = 4097;
        DIST_BASE[i++] = 6145;
        DIST_BASE[i++] = 8193;
        DIST_BASE[i++] = 12289;
        DIST_BASE[i++] = 16385;
        DIST_BASE[i++] = 24577;

        i = 0;

        DIST_EXTRA_BITS[i++] = 0;
        DIST_EXTRA_BITS[i++] = 0;
        DIST_EXTRA_BITS[i++] = 0;
        DIST_EXTRA_BITS[i++] = 0;
        DIST_EXTRA_BITS[i++] = 1;
        DIST_EXTRA_BITS[i++] = 1;
        DIST_EXTRA_BITS[i++] = 2;
        DIST_EXTRA_BITS[i++] = 2;
        DIST_EXTRA_BITS[i++] = 3;
        DIST_EXTRA_BITS[i++] = 3;
        DIST_EXTRA_BITS[i++] = 4;
        DIST_EXTRA_BITS[i++] = 4;
        DIST_EXTRA_BITS[i++] = 5;
        DIST_EXTRA_BITS[i++] = 5;
        DIST_EXTRA_BITS[i++] = 6;
        DIST_EXTRA_BITS[i++] = 6;
        DIST_EXTRA_BITS[i++] = 7;
        DIST_EXTRA_BITS[i++] = 7;
        DIST_EXTRA_BITS[i++] = 8;
        DIST_EXTRA_BITS[i++] = 8;
        DIST_EXTRA_BITS[i++] = 9;
        DIST_EXTRA_BITS[i++] = 9;
        DIST_EXTRA_BITS[i++] = 10;
        DIST_EXTRA_BITS[i++] = 10;
        DIST_EXTRA_BITS[i++] = 11;
        DIST_EXTRA_BITS[i++] = 11;
        DIST_EXTRA_BITS[i++] = 12;
        DIST_EXTRA_BITS[i++] = 12;
        DIST_EXTRA_BITS[i++] = 13;
        DIST_EXTRA_BITS[i++] = 13;
    }

    public DeflateDecoder() {
        initTables();

        totalOut = 0;
        totalIn = 0;
        input = new BitInput();
        // The window holds decoded bytes until inflate copies them out, and also the history that
        // length/distance pairs copy from.
        window = new SlidingWindow(32768);

        // State 0 means the next step is reading a block header.
        state = 0;
    }

    public boolean isFinished() {
        // True only after the header step that follows the final block, and once every decoded
        // byte has been copied out.
        return state == 7 && window.getAvailable() == 0;
    }

    public boolean needsInput() {
        return input.needsInput();
    }

    /**
     * Decodes Huffman-coded literals and length/distance pairs into the window.
     *
     * @return false if more input is needed.
     */
    private boolean decodeLiterals() {
        int freeSpace = window.getFreeSpace();
        // Loops only while a full 258-byte match still fits. Returning true with a fuller window
        // lets inflate drain it before more is decoded.
        while (freeSpace >= 258) {
            int symbol;
            switch (subState) {

                case 10: // literal or length code

                    // Symbols 0 to 255 are literal bytes. -1 (too few bits), 256 and the length
                    // symbols all fail the mask test and leave the loop.
                    while (((symbol = literalTable.decodeSymbol(input)) & ~0xff) == 0) {
                        window.write(symbol);
                        if (--freeSpace < 258)
                            return true;
                    }

                    // subState stays 10, so the symbol is decoded again from the start on the next
                    // call.
                    if (symbol == -1) {
                        return false;
                    }
                    if (symbol == 256) {
                        // end of block
                        state = 0;
                        return true;
                    }

                    // Length symbols start at 257; for example, 257 indexes entry 0, a length of
                    // 3.
                    matchLength = LENGTH_BASE[symbol - 257];
                    extraBits = LENGTH_EXTRA_BITS[symbol - 257];
                    subState = 11;
                    /* FALLTHROUGH */

                case 11: // extra bits of the length
                    if (extraBits > 0) {
                        int bits;
                        // peekBits comes before dropBits, so a shortage leaves the bits unread and
                        // subState at 11 for a retry.
                        if ((bits = input.peekBits(extraBits)) < 0) {
                            return false;
                        }
                        matchLength += bits;
                        input.dropBits(extraBits);
                    }
                    subState = 12;

                    /* FALLTHROUGH */

                case 12: // distance code

                    // The length is already complete and subState is 12, so only the distance code
                    // is retried if this returns -1.
                    symbol = distTable.decodeSymbol(input);
                    if (symbol == -1) {

                        return false;
                    }
                    matchDistance = DIST_BASE[symbol];
                    extraBits = DIST_EXTRA_BITS[symbol];
                    subState = 13;
                    /* FALLTHROUGH */

                case 13: // extra bits of the distance, then copy
                    if (matchLength > freeSpace) {
                        return true;
                    }
                    if (extraBits > 0) {
                        int bits;
                        if ((bits = input.peekBits(extraBits)) < 0) {

                            return false;
                        }
                        matchDistance += bits;
                        input.dropBits(extraBits);
                    }
                    window.repeat(matchLength, matchDistance);
                    freeSpace -= matchLength;
                    subState = 10;
            }
        }
        return true;
    }

    /**
     * Runs one step of the block state machine: 0 header, 1 and 2 stored length and its
     * complement, 3 stored data, 6 dynamic header, 8 coded data, 7 finished. Returns false when
     * more input is needed or the stream is done.
     */
    protected boolean decodeBlock() throws WrapperException {
        try {
            switch (state) {

                case 0: // block header
                    // The previous header marked the final block, so the stream ends here.
                    if (finalBlock) {
                        state = 7;
                        return false;
                    }

                    // The lowest header bit flags the final block and the upper two pick the type.
                    // For example, 3 is a final fixed block and 4 a non-final dynamic one.
                    int type = input.getBits(3);
                    if (type == -1) {

                        return false;
                    }
                    finalBlock = (type & 1) != 0;
                    switch (type >> 1) {
                        case 0: // stored block
                            // Stored data starts on a byte boundary, so the rest of the current
                            // byte is dropped.
                            input.alignToByte();
                            state = 1;
                            return true;
                        case 1: // fixed block
                            literalTable = HuffmanTable.fixedLiteralTable();
                            distTable = HuffmanTable.fixedDistanceTable();
                            subState = 10;
                            state = 8;
                            return true;
                        case 2: // dynamic block
                            state = 6;
                            dynamicDecoder = new DynamicHeaderDecoder();
                            return true;
                        default:
                            throw new WrapperException(101, "Unknown block type.");
                    }

                case 1: // stored block length

                    // If getBits returns -1 the state is left unchanged, so the same field is read
                    // again once more input arrives.
                    if ((storedLength = input.getBits(16)) == -1) {
                        return false;
                    }
                    state = 2;
                    /* FALLTHROUGH */

                case 2: // complement of the stored block length
                    int len_nlen;
                    if ((len_nlen = input.getBits(16)) == -1) {
                        return false;
                    }
                    // The second field must be the ones' complement of the length; for example, a
                    // length of 5 needs 0xFFFA.
                    if (len_nlen != (storedLength ^ 0xffff))
                        throw new WrapperException(101, "Bad length.");
                    state = 3;
                    /* FALLTHROUGH */

                case 3: // stored data
                    // copyStored may move fewer bytes than asked; the remainder stays in
                    // storedLength, and state 3 repeats on later calls.
                    int size = window.copyStored(input, storedLength);
                    storedLength -= size;
                    if (storedLength == 0) {
                        state = 0;
                        return true;
                    }
                    // Reports progress while input remains, so inflate keeps looping.
                    return !input.needsInput();

                case 6: // dynamic block header
                    // The dynamic header may take several calls, and state 6 repeats until it
                    // completes.
                    if (!dynamicDecoder.decode(input)) {
                        return false;
                    }

                    literalTable = dynamicDecoder.getLiteralTable();
                    distTable = dynamicDecoder.getDistanceTable();
                    state = 8;
                    subState = 10;
                    /* FALLTHROUGH */

                case 8: // Huffman-coded data
                    return decodeLiterals();

                case 7: // finished
                    return false;

                default:
                    throw new WrapperException(199, "End of case statement!");
            }
        } catch (Exception ex) {
            // Every exception raised in the switch, including the ones thrown directly within it,
            // reaches the caller as this code-101 error.
            throw new WrapperException(101, "Error decoding compressed data.");
        }
    }

    /**
     * Adds compressed input.
     */
    public void setInput(byte[] input, int offset, int len) throws WrapperException {
        this.input.setInput(input, offset, len);
        totalIn += len;
    }

    /**
     * Decodes more bytes of the block.
     */
    public int inflate(byte[] buff, int offset, int len) throws WrapperException {
        // A zero or negative request is rejected before anything is copied.
        if (len <= 0) {
            throw new WrapperException(199, "Can't inflate <= 0 bytes of input!");
        }

        int count = 0;
        int more;
        do {
            // Decoded bytes are drained first, and the method returns as soon as the caller's
            // buffer is full.
            more = window.copyOutput(buff, offset, len);
            offset += more;
            count += more;
            totalOut += more;
            len -= more;
            if (len == 0) {
                return count;
            }
        } while (decodeBlock() || window.getAvailable() > 0);
        return count;
    }

    public int getAvailableBytes() {
        return input.getAvailableBytes();
    }

    public byte[] getAllOutput() {
        // Copies the unconsumed input bytes; the array is sized before the reader is moved to a
        // byte boundary.
        byte[] result = new byte[input.getAvailableBytes()];
        input.alignToByte();
        input.copyBytes(result, 0, result.length);
        return result;
    }

    public byte[] getOutput(int len) {
        // len is clamped to the input bytes left.
        if (len > getAvailableBytes()) {
            len = getAvailableBytes();
        }
        byte[] result = new byte[len];
        input.alignToByte();
        input.copyBytes(result, 0, result.length);
        return result;
    }

    /**
     * Always throws, with code 150.
     */
    public void throwEarlyEnd() {
        throw new WrapperException(150, "Deflated stream ends early.");
    }
}
