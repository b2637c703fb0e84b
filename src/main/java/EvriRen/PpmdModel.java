/*
 * decodeSymbol saves the fields decode may change, calls decode, and restores them from the undo
 * fields when input runs short. decode finds the symbol in minContext's statistics, or escapes to
 * ever shorter suffix contexts with already-seen symbols masked out. update1First, update1,
 * update2 or the binary path then adjust frequencies and move on through nextContext and
 * updateModel. updateModel adds the symbol to longer contexts, building new ones with
 * createSuccessors or reduceOrder from units given by allocUnits. A failed allocation calls
 * restartModel. allocate has to succeed before decoding.
 */
package EvriRen;

import java.util.Arrays;

/**
 * PPMd variant I (revision 1) model, the one of the zip PPMd method. Contexts and their symbol
 * statistics live in one heap of allocSize MB, addressed by offsets as units of 12 bytes; the
 * text of recent symbols grows from the heap's start. When the heap is full the model restarts.
 * decodeSymbol decodes one symbol through a RangeDecoder into an output window; when the input
 * runs out inside a symbol, the symbol is taken back whole and decoded again with more input.
 */
class PpmdModel {
    /**
     * A state's frequency above this triggers rescale.
     */
    private static final int MAX_FREQ = 124;
    /**
     * One unit is a context (numStats 1, flags 1, summFreq 2, stats 4, suffix 4 bytes) or two
     * 6-byte states.
     */
    private static final int UNIT_SIZE = 12;
    private static final int NUM_INDEXES = 38;
    private static final int PERIOD_BITS = 7;
    /**
     * Binary-context probabilities are scaled to 16384.
     */
    private static final int BIN_SCALE = 1 << 14;
    /**
     * Marks the first word of a free block, which lets glueFreeBlocks see free neighbours.
     */
    private static final int EMPTY_NODE = 0xFFFFFFFF;
    /**
     * Row used for contexts holding all 256 symbols; the SEE arrays have one extra slot for it.
     */
    private static final int DUMMY_SEE = 24 * 32;
    private static final int[] INIT_BIN_ESC = {0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051};
    private static final int[] EXP_ESCAPE = {25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2};
    private static final int[] INDEX_UNITS = new int[NUM_INDEXES];
    private static final int[] UNITS_INDEX = new int[128];
    private static final int[] NS_TO_BS_INDEX = new int[256];
    private static final int[] NS_TO_INDEX = new int[260];

    static {
        // Builds the size classes: steps of 1 for indexes 0-3, 2 for 4-7, 3 for 8-11 and 4 after.
        // INDEX_UNITS is therefore 1,2,3,4,6,8,10,12,15,18,21,24,28,...,128. UNITS_INDEX[u-1] is
        // the smallest class holding u units; for example, 5 units maps to index 4 (6 units).
        for (int i = 0, k = 0; i < NUM_INDEXES; i++) {
            int step = i >= 12 ? 4 : (i >> 2) + 1;
            do {
                UNITS_INDEX[k++] = i;
            } while (--step != 0);
            INDEX_UNITS[i] = k;
        }
        // Maps a suffix's numStats to a binSumm column offset: 0→0, 1→2, 2..10→4, and 11 or
        // more→6.
        NS_TO_BS_INDEX[1] = 2;
        Arrays.fill(NS_TO_BS_INDEX, 2, 11, 4);
        Arrays.fill(NS_TO_BS_INDEX, 11, 256, 6);
        // Identity for 0 to 4, then runs that grow by one: 5 once, 6 twice, 7 three times, and so
        // on.
        int i = 0;
        for (; i < 5; i++) {
            NS_TO_INDEX[i] = i;
        }
        for (int m = i, k = 1; i < 260; i++) {
            NS_TO_INDEX[i] = m;
            if (--k == 0) {
                k = ++m - 4;
            }
        }
    }

    private final int maxOrder;
    private final int size;
    /**
     * The heap starts alignOffset (1 to 4) bytes in, so offset 0 is never used and 0 can mean none
     * in suffixes, successors and free lists.
     */
    private final int alignOffset;
    private byte[] heap;

    /**
     * minContext is where the next symbol is decoded; maxContext is the longest current context,
     * where updateModel starts adding.
     */
    private int minContext;
    private int maxContext;
    private int foundState;
    /**
     * How many orders below maxOrder the current context is; 0 means the full order.
     */
    private int orderFall;
    /**
     * Escape estimate set by a binary escape; it seeds summFreq when updateModel turns a binary
     * context into a list.
     */
    private int initEsc;
    /**
     * 1 when the last symbol was the first state of its context, or the binary context's symbol.
     */
    private int prevSuccess;
    /**
     * Counts successes from the negative initRL. While it stays negative, decode adds 0x20 to the
     * binary column.
     */
    private int runLength;
    private int initRL;
    /**
     * allocUnitsRare glues free blocks when this reaches 0; it is reset to 8192 after each glue.
     */
    private int glueCount;
    /**
     * text grows up from alignOffset. Units from unitsStart up are in use or free. New units come
     * from loUnit upward or from hiUnit downward until the two meet.
     */
    private int text;
    private int unitsStart;
    private int loUnit;
    private int hiUnit;
    /**
     * Head of the free list for each size class, 0 when empty; stamps counts the blocks on each
     * list.
     */
    private final int[] freeList = new int[NUM_INDEXES];
    private final int[] stamps = new int[NUM_INDEXES];
    /**
     * Probability that a binary context's symbol comes next, chosen by frequency row and
     * neighbourhood column.
     */
    private final int[][] binSumm = new int[25][64];
    private final int[] seeSumm = new int[DUMMY_SEE + 1];
    private final int[] seeShift = new int[DUMMY_SEE + 1];
    private final int[] seeCount = new int[DUMMY_SEE + 1];
    /**
     * After an escape, 0 marks symbols to skip in shorter contexts; -1 means not yet seen. found
     * holds the unmasked states of the context being searched.
     */
    private final byte[] charMask = new byte[256];
    private final int[] found = new int[256];
    private int seeIndex;
    private int escFreq;
    // what a symbol changes before its last range read, to take it back: SEE rows (index, value
    // before) and one binary probability
    private final int[] seeUndo;
    private int seeChanges;
    /**
     * The one binary probability to restore when input runs short; binRow is null when none
     * changed.
     */
    private int[] binRow;
    private int binCol;
    private int binOld;

    public PpmdModel(int order, int allocSize) {
        maxOrder = order;
        // allocSize is in MB; for example, 16 gives 16777216 bytes.
        size = allocSize << 20;
        // For a size that is a multiple of 4 this is 4; it is never 0.
        alignOffset = 4 - (size & 3);
        seeUndo = new int[2 * (order + 1)];
    }

    /**
     * Takes the model's memory, when it is no more than limit bytes, and readies the model.
     */
    public boolean allocate(long limit) {
        // A too-large size is refused before anything is allocated; running out of memory is also
        // reported as false.
        if (size > limit) {
            return false;
        }
        try {
            heap = new byte[alignOffset + size];
        } catch (OutOfMemoryError e) {
            return false;
        }
        init(0);
        return true;
    }

    /**
     * Starts the model afresh; restoreMethod 0 (restart when memory runs out) is the only one.
     */
    public void init(int restoreMethod) {
        if (restoreMethod != 0) {
            throw new NtlmException(101, "Unsupported restore method.");
        }
        restartModel();
        // The dummy row never adapts: its shift equals PERIOD_BITS, which fails the adapt test in
        // decode, and makeEscFreq gives it escFreq 1.
        seeShift[DUMMY_SEE] = PERIOD_BITS;
        seeCount[DUMMY_SEE] = 64;
    }

    /**
     * @return 0 when more input is needed (the model and rc are as before the call), 1 at the end
     * mark, 2 when a symbol went to output.
     */
    public int decodeSymbol(RangeDecoder rc, SlidingWindow output) {
        // These fields, the SEE rows and one binary probability are what decode may have changed
        // when the range decoder runs short. rc.mark and rc.reset let the same symbol be read
        // again from the same place.
        int context = minContext;
        int fall = orderFall;
        int success = prevSuccess;
        int esc = initEsc;
        seeChanges = 0;
        binRow = null;
        rc.mark();
        int symbol;
        try {
            symbol = decode(rc);
        } catch (NtlmException e) {
            // Code 130 means more input is needed; any other error goes to the caller unchanged.
            if (e.getCode() != 130) {
                throw e;
            }
            rc.reset();
            minContext = context;
            orderFall = fall;
            prevSuccess = success;
            initEsc = esc;
            if (binRow != null) {
                binRow[binCol] = binOld;
            }
            // Entries are undone newest first, so a row changed twice ends with the first value
            // saved for it.
            while (seeChanges > 0) {
                seeChanges -= 2;
                seeSumm[seeUndo[seeChanges]] = seeUndo[seeChanges + 1];
            }
            return 0;
        }
        // -1 comes from escaping past the root context.
        if (symbol == -1) {
            return 1;
        }
        if (symbol < 0) {
            throw new NtlmException(101, "Error decoding compressed data.");
        }
        output.write(symbol);
        return 2;
    }

    private int u8(int a) {
        return heap[a] & 0xff;
    }

    private void u8(int a, int v) {
        heap[a] = (byte) v;
    }

    private int u16(int a) {
        return (heap[a] & 0xff) | (heap[a + 1] & 0xff) << 8;
    }

    private void u16(int a, int v) {
        heap[a] = (byte) v;
        heap[a + 1] = (byte) (v >> 8);
    }

    private int u32(int a) {
        return u16(a) | u16(a + 2) << 16;
    }

    private void u32(int a, int v) {
        u16(a, v);
        u16(a + 2, v >>> 16);
    }

    // context: numStats (symbols - 1), flags, summFreq, stats, suffix; a binary context keeps its
    // one state where summFreq and stats are
    private int numStats(int c) {
        return u8(c);
    }

    private int flags(int c) {
        return u8(c + 1);
    }

    private int summFreq(int c) {
        return u16(c + 2);
    }

    private int stats(int c) {
        return u32(c + 4);
    }

    private int suffix(int c) {
        return u32(c + 8);
    }

    // state: symbol, freq, successor
    private int freq(int s) {
        return u8(s + 1);
    }

    private int successor(int s) {
        return u32(s + 2);
    }

    private void copyState(int to, int from) {
        System.arraycopy(heap, from, heap, to, 6);
    }

    private void swapStates(int a, int b) {
        for (int i = 0; i < 6; i++) {
            byte t = heap[a + i];
            heap[a + i] = heap[b + i];
            heap[b + i] = t;
        }
    }

    /**
     * Valid for 1 to 128 units.
     */
    private static int indexOf(int units) {
        return UNITS_INDEX[units - 1];
    }

    /**
     * A free block holds EMPTY_NODE, the next free block and its unit count, and is pushed onto
     * its list's head.
     */
    private void insertNode(int node, int index) {
        u32(node, EMPTY_NODE);
        u32(node + 4, freeList[index]);
        u32(node + 8, INDEX_UNITS[index]);
        freeList[index] = node;
        stamps[index]++;
    }

    /**
     * The caller has checked that the list is not empty.
     */
    private int removeNode(int index) {
        int node = freeList[index];
        freeList[index] = u32(node + 4);
        stamps[index]--;
        return node;
    }

    /**
     * Frees the tail. For example, going from index 5 (8 units) to index 2 (3 units) frees the 5
     * units that start 36 bytes in.
     */
    private void splitBlock(int ptr, int oldIndex, int newIndex) {
        int nu = INDEX_UNITS[oldIndex] - INDEX_UNITS[newIndex];
        ptr += INDEX_UNITS[newIndex] * UNIT_SIZE;
        insertRun(ptr, nu);
    }

    /**
     * Frees a run of nu units (at most 128) as one or two blocks of listed sizes.
     */
    private void insertRun(int ptr, int nu) {
        // 5 units is not a class, so it is freed as 4 units (index 3) at ptr and 1 unit (index 0)
        // at ptr+48.
        int i = indexOf(nu);
        if (INDEX_UNITS[i] != nu) {
            int k = INDEX_UNITS[--i];
            insertNode(ptr + k * UNIT_SIZE, nu - k - 1);
        }
        insertNode(ptr, i);
    }

    /**
     * Drains every list into one chain, merging each block with the EMPTY_NODE blocks that follow
     * it in memory. Each absorbed block's count is set to 0. The merged blocks are then listed
     * again by size.
     */
    private void glueFreeBlocks() {
        int head = 0;
        int prev = -1;
        glueCount = 1 << 13;
        Arrays.fill(stamps, 0);
        if (loUnit != hiUnit) {
            // A word other than EMPTY_NODE at loUnit stops a merge from running into the free gap.
            u32(loUnit, 0);
        }
        for (int i = 0; i < NUM_INDEXES; i++) {
            int next = freeList[i];
            freeList[i] = 0;
            while (next != 0) {
                int node = next;
                // A count of 0 means the block was already absorbed into the block before it.
                if (u32(node + 8) != 0) {
                    if (prev < 0) {
                        head = node;
                    } else {
                        u32(prev, node);
                    }
                    // prev is this block's next field, where the next kept block is linked.
                    prev = node + 4;
                    int node2;
                    while (u32(node2 = node + u32(node + 8) * UNIT_SIZE) == EMPTY_NODE) {
                        u32(node + 8, u32(node + 8) + u32(node2 + 8));
                        u32(node2 + 8, 0);
                    }
                }
                next = u32(node + 4);
            }
        }
        if (prev >= 0) {
            u32(prev, 0);
        }
        while (head != 0) {
            int node = head;
            head = u32(node + 4);
            int nu = u32(node + 8);
            // A block can be absorbed after it joined the chain, when a block before it in memory
            // is handled later; such a block is skipped here.
            if (nu == 0) {
                continue;
            }
            // For example, 300 units go back as two 128-unit blocks and then 44 units through
            // insertRun.
            for (; nu > 128; nu -= 128, node += 128 * UNIT_SIZE) {
                insertNode(node, NUM_INDEXES - 1);
            }
            insertRun(node, nu);
        }
    }

    /**
     * Glues free blocks when due. Otherwise it splits the smallest listed block that is larger, or
     * takes units just below unitsStart. It returns 0 when that would reach the text.
     */
    private int allocUnitsRare(int index) {
        if (glueCount == 0) {
            glueFreeBlocks();
            if (freeList[index] != 0) {
                return removeNode(index);
            }
        }
        int i = index;
        do {
            if (++i == NUM_INDEXES) {
                int bytes = INDEX_UNITS[index] * UNIT_SIZE;
                glueCount--;
                // Needs strictly more room than requested, so units never meet the text.
                return unitsStart - text > bytes ? (unitsStart -= bytes) : 0;
            }
        } while (freeList[i] == 0);
        int block = removeNode(i);
        splitBlock(block, i, index);
        return block;
    }

    /**
     * Order of trial: an exact free block, then the gap from loUnit upward, then allocUnitsRare.
     */
    private int allocUnits(int index) {
        if (freeList[index] != 0) {
            return removeNode(index);
        }
        int bytes = INDEX_UNITS[index] * UNIT_SIZE;
        if (bytes <= hiUnit - loUnit) {
            loUnit += bytes;
            return loUnit - bytes;
        }
        return allocUnitsRare(index);
    }

    /**
     * In the same class, the block stays where it is. Otherwise the states move to a listed block
     * of the new class and the old block is freed, or, failing that, the old block's tail is
     * freed.
     */
    private int shrinkUnits(int oldPtr, int oldNU, int newNU) {
        int i0 = indexOf(oldNU);
        int i1 = indexOf(newNU);
        if (i0 == i1) {
            return oldPtr;
        }
        if (freeList[i1] != 0) {
            int ptr = removeNode(i1);
            System.arraycopy(heap, oldPtr, heap, ptr, newNU * UNIT_SIZE);
            insertNode(oldPtr, i0);
            return ptr;
        }
        splitBlock(oldPtr, i0, i1);
        return oldPtr;
    }

    private void restartModel() {
        Arrays.fill(freeList, 0);
        Arrays.fill(stamps, 0);
        text = alignOffset;
        hiUnit = text + size;
        // Units take seven eighths of the heap in whole units, the rest going to text. For 1 MB:
        // 1048576/8/12 = 10922, and 10922*7*12 = 917448 bytes.
        loUnit = unitsStart = hiUnit - size / 8 / UNIT_SIZE * 7 * UNIT_SIZE;
        glueCount = 0;
        orderFall = maxOrder;
        // For example, order 6 gives -7, and order 16 gives -13.
        runLength = initRL = -Math.min(maxOrder, 12) - 1;
        prevSuccess = 0;

        // The root context takes the top unit; its 256 states take 128 units from loUnit.
        hiUnit -= UNIT_SIZE;
        minContext = maxContext = hiUnit;
        u32(minContext + 8, 0);
        // numStats 255 means 256 symbols, each with frequency 1, so summFreq is 257.
        u8(minContext, 255);
        u8(minContext + 1, 0);
        u16(minContext + 2, 256 + 1);
        foundState = loUnit;
        loUnit += 128 * UNIT_SIZE;
        u32(minContext + 4, foundState);
        for (int i = 0; i < 256; i++) {
            int s = foundState + 6 * i;
            u8(s, i);
            u8(s + 1, 1);
            u32(s + 2, 0);
        }
        // each row starts from the escape estimate of the largest frequency it stands for
        for (int i = 0; NS_TO_INDEX[i] < 25; i++) {
            for (int k = 0; k < 64; k++) {
                binSumm[NS_TO_INDEX[i]][k] = BIN_SCALE - INIT_BIN_ESC[k & 7] / (i + 2);
            }
        }
        // likewise each SEE row starts from the largest symbol count it stands for
        for (int ns = 1; ns < 255; ns++) {
            // Row (NS_TO_INDEX[ns+2]-3)*32; for example, ns 1 gives row 0 with sum 7<<3 = 56.
            for (int i = (NS_TO_INDEX[ns + 2] - 3) * 32, k = 0; k < 32; i++, k++) {
                seeShift[i] = PERIOD_BITS - 4;
                seeSumm[i] = (2 * ns + 5) << seeShift[i];
                seeCount[i] = 7;
            }
        }
    }

    /**
     * Walks c's suffixes, collecting states whose successor is still upBranch, a text position. It
     * stops at the first state that points to a real context. It then builds binary contexts
     * predicting the text byte at upBranch and points each collected state at one of them. s1 is a
     * state updateModel already found in the first suffix; with skip false, foundState is
     * collected too.
     */
    private int createSuccessors(boolean skip, int s1, int c) {
        int upBranch = successor(foundState);
        int symbol = u8(foundState);
        int[] ps = new int[maxOrder + 1];
        int numPs = 0;
        if (!skip) {
            ps[numPs++] = foundState;
        }
        while (suffix(c) != 0) {
            int s;
            c = suffix(c);
            if (s1 != 0) {
                s = s1;
                s1 = 0;
            } else if (numStats(c) != 0) {
                for (s = stats(c); u8(s) != symbol; s += 6) {
                }
                if (freq(s) < MAX_FREQ - 9) {
                    u8(s + 1, freq(s) + 1);
                    u16(c + 2, summFreq(c) + 1);
                }
            } else {
                s = c + 2;
                if (numStats(suffix(c)) == 0 && freq(s) < 24) {
                    u8(s + 1, freq(s) + 1);
                }
            }
            // This state's successor is a real context; if nothing was collected, that context is
            // the result.
            if (successor(s) != upBranch) {
                c = successor(s);
                if (numPs == 0) {
                    return c;
                }
                break;
            }
            ps[numPs++] = s;
        }

        int upSymbol = u8(upBranch);
        // 0x10 when the symbol is at least 0x40, and 0x08 when the predicted symbol is; flags
        // enter the SEE index and binary column.
        int newFlags = (symbol >= 0x40 ? 0x10 : 0) + (upSymbol >= 0x40 ? 0x08 : 0);
        int upFreq;
        if (numStats(c) == 0) {
            upFreq = freq(c + 2);
        } else {
            int s;
            for (s = stats(c); u8(s) != upSymbol; s += 6) {
            }
            int cf = freq(s) - 1;
            int s0 = summFreq(c) - numStats(c) - cf;
            // With cf 4 and s0 10, 2cf ≤ s0 and 5cf > s0, so upFreq is 2. With cf 10 and s0 4,
            // (10+8-3)/4 = 3, so upFreq is 4.
            upFreq = 1 + ((2 * cf <= s0) ? (5 * cf > s0 ? 1 : 0) : ((cf + 2 * s0 - 3) / s0));
        }
        do {
            int c1;
            // Contexts come from hiUnit downward, then from list 0, then from allocUnitsRare; a
            // result of 0 makes the caller restart the model.
            if (hiUnit != loUnit) {
                c1 = hiUnit -= UNIT_SIZE;
            } else if (freeList[0] != 0) {
                c1 = removeNode(0);
            } else if ((c1 = allocUnitsRare(0)) == 0) {
                return 0;
            }
            u8(c1, 0);
            u8(c1 + 1, newFlags);
            u8(c1 + 2, upSymbol);
            u8(c1 + 3, upFreq);
            // Points to the next text byte, so the new context goes on predicting from the text.
            u32(c1 + 4, upBranch + 1);
            u32(c1 + 8, c);
            // ps is used shortest context first, so each new context's suffix has already been
            // built.
            u32(ps[--numPs] + 2, c1);
            c = c1;
        } while (numPs != 0);
        return c;
    }

    /**
     * Runs when foundState has no successor. It points that state, and each suffix state that also
     * lacks one, at the current text position, raising orderFall each time. At the first state
     * with a successor, it makes a real context if that successor is still a text pointer (≤
     * upBranch). It returns that successor.
     */
    private int reduceOrder(int s1, int c) {
        int s = 0;
        int c1 = c;
        int upBranch = text;
        int symbol = u8(foundState);
        u32(foundState + 2, upBranch);
        orderFall++;
        for (;;) {
            if (s1 != 0) {
                c = suffix(c);
                s = s1;
                s1 = 0;
            } else {
                if (suffix(c) == 0) {
                    return c;
                }
                c = suffix(c);
                if (numStats(c) != 0) {
                    for (s = stats(c); u8(s) != symbol; s += 6) {
                    }
                    if (freq(s) < MAX_FREQ - 9) {
                        u8(s + 1, freq(s) + 2);
                        u16(c + 2, summFreq(c) + 2);
                    }
                } else {
                    s = c + 2;
                    if (freq(s) < 32) {
                        u8(s + 1, freq(s) + 1);
                    }
                }
            }
            if (successor(s) != 0) {
                break;
            }
            u32(s + 2, upBranch);
            orderFall++;
        }
        if (successor(s) <= upBranch) {
            int s2 = foundState;
            foundState = s;
            u32(s + 2, createSuccessors(false, 0, c));
            foundState = s2;
        }
        // After one step down from maxContext, foundState takes s's successor and the last text
        // byte is taken back.
        if (orderFall == 1 && c1 == maxContext) {
            u32(foundState + 2, successor(s));
            text--;
        }
        return successor(s);
    }

    private void updateModel() {
        int fSuccessor = successor(foundState);
        int fFreq = freq(foundState);
        int fSymbol = u8(foundState);
        int s = 0;
        // A rare symbol (frequency below 31) is also counted in minContext's suffix; s is kept so
        // createSuccessors and reduceOrder need not search for it again.
        if (fFreq < MAX_FREQ / 4 && suffix(minContext) != 0) {
            int c = suffix(minContext);
            if (numStats(c) == 0) {
                s = c + 2;
                if (freq(s) < 32) {
                    u8(s + 1, freq(s) + 1);
                }
            } else {
                s = stats(c);
                if (u8(s) != fSymbol) {
                    do {
                        s += 6;
                    } while (u8(s) != fSymbol);
                    // Swapping with the previous state keeps the list roughly in descending
                    // frequency.
                    if (freq(s) >= freq(s - 6)) {
                        swapStates(s, s - 6);
                        s -= 6;
                    }
                }
                if (freq(s) < MAX_FREQ - 9) {
                    u8(s + 1, freq(s) + 2);
                    u16(c + 2, summFreq(c) + 2);
                }
            }
        }

        int c = maxContext;
        // At full order with a successor already set, contexts are built from it and the update
        // ends there.
        if (orderFall == 0 && fSuccessor != 0) {
            int cs = createSuccessors(true, s, minContext);
            u32(foundState + 2, cs);
            if (cs == 0) {
                restartModel();
            } else {
                maxContext = cs;
            }
            return;
        }

        // The symbol goes into text; new states point just past it until a real context replaces
        // the pointer.
        u8(text++, fSymbol);
        int successor = text;
        // Text reaching the units area means memory is full.
        if (text >= unitsStart) {
            restartModel();
            return;
        }
        // A successor below unitsStart is a text pointer, not a context.
        if (fSuccessor == 0 || fSuccessor < unitsStart) {
            fSuccessor = fSuccessor == 0 ? reduceOrder(s, minContext) : createSuccessors(false, s, minContext);
            if (fSuccessor == 0) {
                restartModel();
                return;
            }
        }
        if (--orderFall == 0) {
            successor = fSuccessor;
            text -= maxContext != minContext ? 1 : 0;
        }

        // Adds the symbol to each context from maxContext down to minContext, excluding
        // minContext. s0 is minContext's summFreq minus its symbol count and the found frequency.
        int ns = numStats(minContext);
        int s0 = summFreq(minContext) - ns - fFreq;
        int flag = fSymbol >= 0x40 ? 0x08 : 0;
        for (; c != minContext; c = suffix(c)) {
            int ns1 = numStats(c);
            if (ns1 != 0) {
                // States fill units two at a time, so an odd ns1 means the array is full. For
                // example, ns1 3 means 4 states in 2 units; 3 units is a new class, so the array
                // moves.
                if ((ns1 & 1) != 0) {
                    int oldNU = (ns1 + 1) >> 1;
                    int i = indexOf(oldNU);
                    if (i != indexOf(oldNU + 1)) {
                        int ptr = allocUnits(i + 1);
                        if (ptr == 0) {
                            restartModel();
                            return;
                        }
                        int oldPtr = stats(c);
                        System.arraycopy(heap, oldPtr, heap, ptr, oldNU * UNIT_SIZE);
                        insertNode(oldPtr, i);
                        u32(c + 4, ptr);
                    }
                }
                u16(c + 2, summFreq(c) + (3 * ns1 + 1 < ns ? 1 : 0));
            } else {
                // A binary context becomes a list: its one state moves into a new unit, and its
                // frequency is doubled or set to 120.
                int s2 = allocUnits(0);
                if (s2 == 0) {
                    restartModel();
                    return;
                }
                copyState(s2, c + 2);
                u32(c + 4, s2);
                u8(s2 + 1, freq(s2) < MAX_FREQ / 4 - 1 ? freq(s2) << 1 : MAX_FREQ - 4);
                u16(c + 2, freq(s2) + initEsc + (ns > 2 ? 1 : 0));
            }
            // Sets the new symbol's frequency from its share. For example, fFreq 10, summFreq 20
            // and s0 30 give cf = 520 and sf = 50. That is not below 300, so cf = 4+1+0+0 = 5, and
            // summFreq grows by 5.
            int cf = 2 * fFreq * (summFreq(c) + 6);
            int sf = s0 + summFreq(c);
            if (cf < 6 * sf) {
                cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
                u16(c + 2, summFreq(c) + 4);
            } else {
                cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
                u16(c + 2, summFreq(c) + cf);
            }
            // The new state goes after the last one.
            int s2 = stats(c) + (ns1 + 1) * 6;
            u32(s2 + 2, successor);
            u8(s2, fSymbol);
            u8(s2 + 1, cf);
            u8(c + 1, flags(c) | flag);
            u8(c, ns1 + 1);
        }
        maxContext = minContext = fSuccessor;
    }

    /**
     * Moves foundState to the front with 4 added, then halves every frequency, adding 1 first when
     * orderFall is not 0. It keeps the list sorted by insertion, drops states that reach 0 and
     * shrinks their storage. Finally it sets summFreq again.
     */
    private void rescale() {
        int mc = minContext;
        int stats = stats(mc);
        int s = foundState;
        byte[] tmp = new byte[6];
        if (s != stats) {
            System.arraycopy(heap, s, tmp, 0, 6);
            for (; s != stats; s -= 6) {
                copyState(s, s - 6);
            }
            System.arraycopy(tmp, 0, heap, s, 6);
        }
        // The escape part of summFreq: summFreq minus all state counts.
        int escape = summFreq(mc) - freq(s);
        int adder = orderFall != 0 ? 1 : 0;
        u8(s + 1, (freq(s) + 4 + adder) >> 1);
        int sumFreq = freq(s);
        int i = numStats(mc);
        do {
            s += 6;
            escape -= freq(s);
            u8(s + 1, (freq(s) + adder) >> 1);
            sumFreq += freq(s);
            if (freq(s) > freq(s - 6)) {
                int s1 = s;
                System.arraycopy(heap, s1, tmp, 0, 6);
                do {
                    copyState(s1, s1 - 6);
                    s1 -= 6;
                } while (s1 != stats && (tmp[1] & 0xff) > freq(s1 - 6));
                System.arraycopy(tmp, 0, heap, s1, 6);
            }
        } while (--i != 0);

        // Sorting leaves zero-frequency states at the end, where they are counted off.
        if (freq(s) == 0) {
            int oldNumStats = numStats(mc);
            do {
                i++;
                s -= 6;
            } while (freq(s) == 0);
            escape += i;
            u8(mc, oldNumStats - i);
            if (numStats(mc) == 0) {
                System.arraycopy(heap, stats, tmp, 0, 6);
                // A single remaining state is moved into the context, with frequency 10 and escape
                // 5 giving (20+4)/5 = 4; the cap is 41.
                int f = Math.min((2 * (tmp[1] & 0xff) + escape - 1) / escape, MAX_FREQ / 3);
                insertNode(stats, indexOf((oldNumStats + 2) >> 1));
                foundState = mc + 2;
                System.arraycopy(tmp, 0, heap, foundState, 6);
                u8(foundState + 1, f);
                u8(mc + 1, (flags(mc) & 0x10) + ((tmp[0] & 0xff) >= 0x40 ? 0x08 : 0));
                return;
            }
            int n0 = (oldNumStats + 2) >> 1;
            int n1 = (numStats(mc) + 2) >> 1;
            if (n0 != n1) {
                u32(mc + 4, shrinkUnits(stats, n0, n1));
            }
            int newFlags = flags(mc) & ~0x08;
            s = stats(mc);
            for (i = 0; i <= numStats(mc); i++, s += 6) {
                newFlags |= u8(s) >= 0x40 ? 0x08 : 0;
            }
            u8(mc + 1, newFlags);
        }
        // Adds escape minus half of it; for example, escape 7 adds 4.
        u16(mc + 2, sumFreq + escape - (escape >> 1));
        u8(mc + 1, flags(mc) | 0x04);
        foundState = stats(mc);
    }

    private void nextContext() {
        int c = successor(foundState);
        // At full order with a real context as successor, decoding moves there without updating.
        if (orderFall == 0 && c >= unitsStart) {
            minContext = maxContext = c;
        } else {
            updateModel();
            minContext = maxContext;
        }
    }

    private void update1() {
        int s = foundState;
        u8(s + 1, freq(s) + 4);
        u16(minContext + 2, summFreq(minContext) + 4);
        // Rescale is checked only when the state moved up a place.
        if (freq(s) > freq(s - 6)) {
            swapStates(s, s - 6);
            foundState = s -= 6;
            if (freq(s) > MAX_FREQ) {
                rescale();
            }
        }
        nextContext();
    }

    private void update1First() {
        // Set when the first state holds at least half of summFreq.
        prevSuccess = 2 * freq(foundState) >= summFreq(minContext) ? 1 : 0;
        runLength += prevSuccess;
        u16(minContext + 2, summFreq(minContext) + 4);
        u8(foundState + 1, freq(foundState) + 4);
        if (freq(foundState) > MAX_FREQ) {
            rescale();
        }
        nextContext();
    }

    private void update2() {
        u16(minContext + 2, summFreq(minContext) + 4);
        u8(foundState + 1, freq(foundState) + 4);
        if (freq(foundState) > MAX_FREQ) {
            rescale();
        }
        runLength = initRL;
        updateModel();
        minContext = maxContext;
    }

    private void makeEscFreq(int numMasked) {
        int mc = minContext;
        int ns = numStats(mc);
        if (ns == 0xFF) {
            seeIndex = DUMMY_SEE;
            escFreq = 1;
        } else {
            // The row comes from the symbol count. The column adds 1 when summFreq exceeds 11 per
            // symbol, 2 when this context has few symbols compared with its suffix plus the masked
            // ones, and then the flags.
            seeIndex = (NS_TO_INDEX[ns + 2] - 3) * 32 + (summFreq(mc) > 11 * (ns + 1) ? 1 : 0)
                    + (2 * ns < numStats(suffix(mc)) + numMasked ? 2 : 0) + flags(mc);
        }
        // The row is saved before it changes, so decodeSymbol can restore it.
        seeUndo[seeChanges++] = seeIndex;
        seeUndo[seeChanges++] = seeSumm[seeIndex];
        if (ns == 0xFF) {
            return;
        }
        // For example, a sum of 56 with shift 3 gives escFreq 7 and leaves 49.
        int r = seeSumm[seeIndex] >>> seeShift[seeIndex];
        seeSumm[seeIndex] -= r;
        escFreq = r + (r == 0 ? 1 : 0);
    }

    /**
     * @return the symbol, -1 at the end mark, -2 on bad data.
     */
    private int decode(RangeDecoder rc) {
        int mc = minContext;
        if (numStats(mc) != 0) {
            int s = stats(mc);
            long count = rc.getThreshold(summFreq(mc));
            int hiCnt = freq(s);
            // With frequencies 10, 5 and 3 and summFreq 20, a count of 7 picks the first state and
            // 12 the second. Counts 18 and 19 escape.
            if (count < hiCnt) {
                rc.decode(0, freq(s));
                foundState = s;
                int symbol = u8(s);
                update1First();
                return symbol;
            }
            prevSuccess = 0;
            int i = numStats(mc);
            do {
                s += 6;
                if ((hiCnt += freq(s)) > count) {
                    rc.decode(hiCnt - freq(s), freq(s));
                    foundState = s;
                    int symbol = u8(s);
                    update1();
                    return symbol;
                }
            } while (--i != 0);
            if (count >= summFreq(mc)) {
                return -2;
            }
            rc.decode(hiCnt, summFreq(mc) - hiCnt);
            // Every symbol of this context is masked before shorter contexts are tried.
            Arrays.fill(charMask, (byte) -1);
            for (i = 0, s = stats(mc); i <= numStats(mc); i++, s += 6) {
                charMask[u8(s)] = 0;
            }
        } else {
            int[] row = binSumm[NS_TO_INDEX[freq(mc + 2) - 1]];
            // The row comes from the frequency, and the column from the suffix's size, prevSuccess
            // and the flags. 0x20 is bit 31 of runLength moved to bit 5, so it is added while
            // runLength is negative.
            int col = NS_TO_BS_INDEX[numStats(suffix(mc))] + prevSuccess + flags(mc) + ((runLength >> 26) & 0x20);
            int prob = row[col];
            if (rc.getBinaryThreshold() < prob) {
                rc.decode(0, prob);
                // For example, prob 8192 becomes 8192+128-64 = 8256.
                row[col] = prob + (1 << 7) - ((prob + 32) >> 7);
                foundState = mc + 2;
                int symbol = u8(foundState);
                u8(foundState + 1, freq(foundState) + (freq(foundState) < 196 ? 1 : 0));
                prevSuccess = 1;
                runLength++;
                nextContext();
                return symbol;
            }
            rc.decode(prob, BIN_SCALE - prob);
            binRow = row;
            binCol = col;
            binOld = prob;
            row[col] = prob - ((prob + 32) >> 7);
            // row[col]>>10 is 0 to 15, matching EXP_ESCAPE's sixteen entries.
            initEsc = EXP_ESCAPE[row[col] >> 10];
            Arrays.fill(charMask, (byte) -1);
            charMask[u8(mc + 2)] = 0;
            prevSuccess = 0;
        }
        for (;;) {
            // Suffixes with the same numStats hold only masked symbols and are skipped; escaping
            // past the root gives the end mark.
            int numMasked = numStats(minContext);
            do {
                orderFall++;
                if (suffix(minContext) == 0) {
                    return -1;
                }
                minContext = suffix(minContext);
            } while (numStats(minContext) == numMasked);
            int hiCnt = 0;
            int s = stats(minContext);
            int i = 0;
            // numStats is symbols minus 1, so the difference is the number of unmasked symbols.
            int num = numStats(minContext) - numMasked;
            for (; i != num; s += 6) {
                if (charMask[u8(s)] != 0) {
                    hiCnt += freq(s);
                    found[i++] = s;
                }
            }
            makeEscFreq(numMasked);
            long freqSum = escFreq + hiCnt;
            long count = rc.getThreshold(freqSum);
            if (count < hiCnt) {
                int k = 0;
                hiCnt = freq(found[0]);
                while (hiCnt <= count) {
                    hiCnt += freq(found[++k]);
                }
                s = found[k];
                rc.decode(hiCnt - freq(s), freq(s));
                // Until the shift reaches PERIOD_BITS, a row doubles its sum (kept to 16 bits)
                // every period; each shift makes the next period 3<<shift.
                if (seeShift[seeIndex] < PERIOD_BITS && --seeCount[seeIndex] == 0) {
                    seeSumm[seeIndex] = (seeSumm[seeIndex] << 1) & 0xFFFF;
                    seeCount[seeIndex] = 3 << seeShift[seeIndex]++;
                }
                foundState = s;
                int symbol = u8(s);
                update2();
                return symbol;
            }
            if (count >= freqSum) {
                return -2;
            }
            rc.decode(hiCnt, freqSum - hiCnt);
            // After an escape, the total is added to the row and the symbols just seen are masked.
            seeSumm[seeIndex] = (int) ((seeSumm[seeIndex] + freqSum) & 0xFFFF);
            while (i != 0) {
                charMask[u8(found[--i])] = 0;
            }
        }
    }
}
