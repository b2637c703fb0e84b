/*
 * Builds a canonical Huffman decoder from per-symbol code lengths and decodes one symbol at a time
 * from a BitInput. The constructor keeps the number of codes of each length, and the symbols
 * sorted by length and then by symbol value. decodeSymbol tries the lengths from 1 to 15, growing
 * the code by one bit each time until it falls in that length's range. The two fixed deflate
 * tables are built once, lazily, under the class lock.
 */
package EvriRen;

/**
 * Canonical Huffman code of deflate, built from code lengths.
 */
class HuffmanTable {
    private static final int MAX_BITS = 15;
    private static HuffmanTable fixedLiterals;
    private static HuffmanTable fixedDistances;

    private final int[] counts = new int[MAX_BITS + 1];
    private final int[] symbols;

    HuffmanTable(int[] lengths) {
        symbols = new int[lengths.length];
        int[] offsets = new int[MAX_BITS + 2];
        for (int length : lengths) {
            counts[length]++;
        }
        // Length 0 marks an unused symbol, so it must not take a slot in offsets.
        counts[0] = 0;
        for (int len = 1; len <= MAX_BITS; len++) {
            offsets[len + 1] = offsets[len] + counts[len];
        }
        for (int symbol = 0; symbol < lengths.length; symbol++) {
            if (lengths[symbol] != 0) {
                symbols[offsets[lengths[symbol]]++] = symbol;
            }
        }
    }

    static synchronized HuffmanTable fixedLiteralTable() {
        if (fixedLiterals == null) {
            int[] lengths = new int[288];
            for (int i = 0; i < 288; i++) {
                lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
            }
            fixedLiterals = new HuffmanTable(lengths);
        }
        return fixedLiterals;
    }

    static synchronized HuffmanTable fixedDistanceTable() {
        if (fixedDistances == null) {
            int[] lengths = new int[30];
            java.util.Arrays.fill(lengths, 5);
            fixedDistances = new HuffmanTable(lengths);
        }
        return fixedDistances;
    }

    /**
     * The next symbol, or -1 (consuming nothing) when the input is short.
     */
    int decodeSymbol(BitInput input) {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len <= MAX_BITS; len++) {
            int bits = input.peekBits(len);
            if (bits < 0) {
                return -1;
            }
            code |= (bits >>> (len - 1)) & 1;
            int count = counts[len];
            // Codes of length len run from first to first+count-1. With one 1-bit code and two
            // 2-bit codes, bits 1 then 0 give code 2 against first 2, which selects symbols[1].
            if (code - first < count) {
                input.dropBits(len);
                return symbols[index + code - first];
            }
            index += count;
            first = (first + count) << 1;
            code <<= 1;
        }
        throw new WrapperException(101, "Bad Huffman code.");
    }
}
