/*
 * Parses the header of a dynamic deflate block as a resumable state machine. step, index and
 * pending keep progress, so when getBits or decodeSymbol returns a negative value for lack of
 * input, decode returns false and a later call resumes at the same point. It reads the three
 * counts, then the 3-bit lengths in ORDER to build codeTable. It then decodes the literal and
 * distance lengths with that table and splits them into the two tables the getters return.
 */
package EvriRen;

import java.util.Arrays;

/**
 * Reads the code lengths at the head of a dynamic deflate block; decode can be called again with
 * more input until it returns true.
 */
class DynamicHeaderDecoder {
    private static final int[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    private int step;
    private int literalCount;
    private int distanceCount;
    private int codeCount;
    private int index;
    private int pending = -1;
    private final int[] lengths = new int[320];
    private HuffmanTable codeTable;
    private HuffmanTable literalTable;
    private HuffmanTable distanceTable;

    boolean decode(BitInput input) {
        if (step == 0) {
            // 5 bits give the literal count, 5 the distance count and 4 the code count; for
            // example, counts 0 gives 257, 1 and 4.
            int counts = input.getBits(14);
            if (counts < 0) {
                return false;
            }
            literalCount = (counts & 31) + 257;
            distanceCount = ((counts >> 5) & 31) + 1;
            codeCount = (counts >> 10) + 4;
            step = 1;
        }
        if (step == 1) {
            while (index < codeCount) {
                int len = input.getBits(3);
                if (len < 0) {
                    return false;
                }
                lengths[ORDER[index++]] = len;
            }
            codeTable = new HuffmanTable(Arrays.copyOf(lengths, 19));
            Arrays.fill(lengths, 0);
            index = 0;
            step = 2;
        }
        int total = literalCount + distanceCount;
        while (index < total) {
            // pending keeps a decoded repeat symbol while its extra bits are still missing, so the
            // symbol is not decoded twice.
            if (pending < 0 && (pending = codeTable.decodeSymbol(input)) < 0) {
                return false;
            }
            if (pending < 16) {
                lengths[index++] = pending;
            } else {
                int extra = input.getBits(pending == 16 ? 2 : pending == 17 ? 3 : 7);
                if (extra < 0) {
                    return false;
                }
                // 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros, and 18
                // writes 11 to 138 zeros; for example, 18 with extra 127 gives 138.
                int count = (pending == 18 ? 11 : 3) + extra;
                if ((pending == 16 && index == 0) || index + count > total) {
                    throw new WrapperException(101, "Bad code lengths.");
                }
                int len = pending == 16 ? lengths[index - 1] : 0;
                while (count-- > 0) {
                    lengths[index++] = len;
                }
            }
            pending = -1;
        }
        literalTable = new HuffmanTable(Arrays.copyOf(lengths, literalCount));
        distanceTable = new HuffmanTable(Arrays.copyOfRange(lengths, literalCount, total));
        return true;
    }

    HuffmanTable getLiteralTable() {
        return literalTable;
    }

    HuffmanTable getDistanceTable() {
        return distanceTable;
    }
}
