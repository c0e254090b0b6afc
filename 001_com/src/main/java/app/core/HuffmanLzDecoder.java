/*
 * Decodes a Huffman-coded LZ stream into the inherited circular window, using code tables rebuilt
 * from lengths carried in the stream. decodeData is the main loop: readTables loads a table set,
 * then each decoded symbol either writes a literal, copies an earlier run through copyString, or,
 * when blockType is nonzero, becomes a byte through filterByte using one of up to four rotating
 * predictor channels. makeDecodeTables turns a length array into the limit, position and symbol
 * arrays that decodeSymbol searches. Lengths persist in codeLengths, so a later header can send
 * new lengths as differences unless header bit 0x4000 clears them first.
 */
package app.core;

import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.unpack.decode.AudioVariables;
import de.innosystec.unrar.unpack.decode.BitDecode;
import de.innosystec.unrar.unpack.decode.Decode;
import de.innosystec.unrar.unpack.decode.DistDecode;
import de.innosystec.unrar.unpack.decode.LitDecode;
import de.innosystec.unrar.unpack.decode.LowDistDecode;
import de.innosystec.unrar.unpack.decode.MultDecode;
import de.innosystec.unrar.unpack.decode.RepDecode;

import java.io.IOException;
import java.util.Arrays;

public abstract class HuffmanLzDecoder extends BitInput {
    /**
     * Base match length for each length slot; LENGTH_EXTRA_BITS says how many raw bits are added
     * to it. Example: slot 9 is base 10 with 1 extra bit, covering 10-11 before the caller adds
     * its fixed offset.
     */
    public static final int[] LENGTH_BASE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16, 20, 24, 28, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
    public static final byte[] LENGTH_EXTRA_BITS = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5};
    /**
     * Base distance per distance symbol, with DISTANCE_EXTRA_BITS raw bits added; the caller also
     * adds 1, so symbol 4 with its one extra bit gives distance 5 or 6.
     */
    public static final int[] DISTANCE_BASE = {0, 1, 2, 3, 4, 6, 8, 12, 16, 24, 32, 48, 64, 96, 128, 192, 256, 384, 512, 768, 1024, 1536, 2048, 3072, 4096, 6144, 8192, 12288, 16384, 24576, 32768, 49152, 65536, 98304, 131072, 196608, 262144, 327680, 393216, 458752, 524288, 589824, 655360, 720896, 786432, 851968, 917504, 983040};
    public static final int[] DISTANCE_EXTRA_BITS = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
    /**
     * Bases for the short distances coded by main-table symbols 261-268, each with
     * LOW_DIST_EXTRA_BITS raw bits added.
     */
    public static final int[] LOW_DIST_BASE = {0, 4, 8, 16, 32, 64, 128, 192};
    public static final int[] LOW_DIST_EXTRA_BITS = {2, 2, 3, 4, 5, 6, 6, 6};

    /**
     * One decoder per filter channel, used only when blockType is nonzero; the first numTables are
     * active.
     */
    protected MultDecode[] multiTables = new MultDecode[4];
    /**
     * Lengths from the last table set, kept so the next header can give new lengths as
     * differences; 1028 holds four channels of 257 symbols.
     */
    protected byte[] codeLengths = new byte[1028];
    /**
     * Predictor state per channel; resetState replaces every entry.
     */
    protected AudioVariables[] filterStates = new AudioVariables[4];
    protected LitDecode mainTable = new LitDecode();
    protected DistDecode distanceTable = new DistDecode();
    protected LowDistDecode auxTable = new LowDistDecode();
    /**
     * Decodes the length slot that follows symbols 257-260, built from the last 28 lengths of a
     * non-filter table set.
     */
    protected RepDecode lowDistTable = new RepDecode();
    /**
     * Decodes the 19-symbol code that readTables uses to send all other code lengths.
     */
    protected BitDecode codeLengthTable = new BitDecode();

    /**
     * Nonzero selects per-channel filter mode; readTables sets it from header bit 0x8000.
     */
    protected int blockType;
    /**
     * Most recent delta from any channel, fed into every channel's prediction as the K5 term.
     */
    protected int lastDelta;
    protected int numTables;
    /**
     * Channel used for the next filtered byte; advances in rotation up to numTables.
     */
    protected int tableIndex;

    // Finds the code length by comparing the next 16 bits against the table's limits.
    protected int decodeSymbol(Decode table) {
        // The low bit is masked off before comparing. limits[i] is the exclusive upper bound of
        // all codes of length i or shorter, left-aligned to 16 bits, so the search picks the
        // shortest length whose limit exceeds the bits, with 15 as the fallback.
        long bits = getBits() & 0xFFFE;
        int[] limits = table.getDecodeLen();
        int sym;
        if (bits < limits[8]) {
            if (bits < limits[4]) {
                if (bits < limits[2]) {
                    sym = bits < limits[1] ? 1 : 2;
                } else {
                    sym = bits < limits[3] ? 3 : 4;
                }
            } else if (bits < limits[6]) {
                sym = bits < limits[5] ? 5 : 6;
            } else {
                sym = bits < limits[7] ? 7 : 8;
            }
        } else if (bits < limits[12]) {
            if (bits < limits[10]) {
                sym = bits < limits[9] ? 9 : 10;
            } else {
                sym = bits < limits[11] ? 11 : 12;
            }
        } else if (bits < limits[14]) {
            sym = bits < limits[13] ? 13 : 14;
        } else {
            sym = 15;
        }
        addBits(sym);
        // Subtract the first code of this length (limits[sym - 1]), shift down to sym bits, and
        // add where symbols of this length start in decodeNum. Example: one code each of lengths 1
        // and 2 gives limits[1] 0x8000 and limits[2] 0xC000; bits 0x9000 select length 2 and index
        // decodePos[2] + (0x1000 >>> 14) = 1 + 0.
        int index = table.getDecodePos()[sym] + ((int) (bits - table.getDecodeLen()[sym - 1]) >>> (16 - sym));
        // An index beyond the symbol count falls back to entry 0 instead of reading past the
        // table.
        if (index >= table.getMaxNum()) {
            index = 0;
        }
        return table.getDecodeNum()[index];
    }

    /**
     * Builds a canonical decoder for size lengths starting at lengths[offset]. It counts codes per
     * length, derives each length's 16-bit limit and first slot, then lists symbols in decodeNum
     * ordered by length and, within a length, by symbol number. Zero lengths are counted but then
     * discarded by clearing lengthCount[0], so they take no code space.
     */
    protected void makeDecodeTables(byte[] lengths, int offset, Decode table, int size) {
        int[] lengthCount = new int[16];
        int[] startIndex = new int[16];
        Arrays.fill(lengthCount, 0);
        Arrays.fill(table.getDecodeNum(), 0);
        for (int i = 0; i < size; i++) {
            lengthCount[lengths[offset + i] & 15]++;
        }
        lengthCount[0] = 0;
        startIndex[0] = 0;
        table.getDecodePos()[0] = 0;
        table.getDecodeLen()[0] = 0;
        long value = 0L;
        for (int i = 1; i < 16; i++) {
            // value is the running code count, doubled at each length step; shifting it to 16-bit
            // alignment gives the limit, which is clamped to 0xFFFF so it fits the 16-bit
            // comparison in decodeSymbol.
            value = (value + lengthCount[i]) * 2;
            long cbits = value << (15 - i);
            if (cbits > 0xFFFF) {
                cbits = 0xFFFF;
            }
            table.getDecodeLen()[i] = (int) cbits;
            // Symbols of length i start right after all shorter ones; startIndex is a working copy
            // that advances as symbols are placed.
            table.getDecodePos()[i] = (table.getDecodePos()[i] = table.getDecodePos()[i - 1] + lengthCount[i - 1]);
            startIndex[i] = table.getDecodePos()[i];
        }
        for (int i = 0; i < size; i++) {
            int len = lengths[offset + i];
            if (len != 0) table.getDecodeNum()[startIndex[len & 15]++] = i;
        }
        // maxNum is the bound used by the index check in decodeSymbol.
        table.setMaxNum(size);
    }

    /**
     * Turns a decoded symbol into one output byte of the current channel using a linear predictor
     * over that channel's recent deltas. Every 32 bytes it adapts the one coefficient whose change
     * would have given the smallest accumulated error.
     */
    protected byte filterByte(int value) {
        AudioVariables filter = filterStates[tableIndex];
        filter.setByteCount(filter.getByteCount() + 1);
        // Shift the delta history: D4 takes D3, D3 takes D2, D2 becomes the change between the
        // last two deltas, and D1 the latest delta.
        filter.setD4(filter.getD3());
        filter.setD3(filter.getD2());
        filter.setD2(filter.getLastDelta() - filter.getD1());
        filter.setD1(filter.getLastDelta());

        // Weighted sum of the previous byte (weight 8) and the deltas, divided by 8 and kept to
        // its low 8 bits.
        int predicted = (8 * filter.getLastChar() + filter.getK1() * filter.getD1()
                + filter.getK2() * filter.getD2() + filter.getK3() * filter.getD3()
                + filter.getK4() * filter.getD4() + filter.getK5() * lastDelta)
                >>> 3;
        predicted &= 0xFF;
        // The symbol's low byte, read as signed and scaled by 8, is the error term. dif[0] sums it
        // as is; dif[1..8] sum it minus and plus each of D1..D4; dif[9..10] do the same with the
        // shared lastDelta.
        int delta = 8 * ((byte) value);
        filter.getDif()[0] += Math.abs(delta);
        filter.getDif()[1] += Math.abs(delta - filter.getD1());
        filter.getDif()[2] += Math.abs(delta + filter.getD1());
        filter.getDif()[3] += Math.abs(delta - filter.getD2());
        filter.getDif()[4] += Math.abs(delta + filter.getD2());
        filter.getDif()[5] += Math.abs(delta - filter.getD3());
        filter.getDif()[6] += Math.abs(delta + filter.getD3());
        filter.getDif()[7] += Math.abs(delta - filter.getD4());
        filter.getDif()[8] += Math.abs(delta + filter.getD4());
        filter.getDif()[9] += Math.abs(delta - lastDelta);
        filter.getDif()[10] += Math.abs(delta + lastDelta);

        // The output byte is the prediction minus the symbol; its signed difference from the
        // previous byte becomes this channel's delta and the shared lastDelta.
        int result = (predicted - value);
        filter.setLastDelta((byte) (result - filter.getLastChar()));
        lastDelta = filter.getLastDelta();
        filter.setLastChar(result);

        // Every 32 bytes, nudge the coefficient whose error sum was lowest.
        if ((filter.getByteCount() & 0x1F) == 0) {
            // dif[0] starts as the minimum and the comparison is strict, so "no change" and
            // earlier indices win ties; every sum is cleared for the next 32-byte window.
            int minCost = filter.getDif()[0];
            filter.getDif()[0] = 0;
            int minIndex = 0;
            for (int i = 1; i < filter.getDif().length; i++) {
                if (filter.getDif()[i] < minCost) {
                    minCost = filter.getDif()[i];
                    minIndex = i;
                }
                filter.getDif()[i] = 0;
            }
            switch (minIndex) {
                case 1:
                    // Each window moves at most one coefficient by one step, and the guards keep
                    // every coefficient between -17 and 16.
                    if (filter.getK1() >= -16) filter.setK1(filter.getK1() - 1);
                    break;
                case 2:
                    if (filter.getK1() < 16) filter.setK1(filter.getK1() + 1);
                    break;
                case 3:
                    if (filter.getK2() >= -16) filter.setK2(filter.getK2() - 1);
                    break;
                case 4:
                    if (filter.getK2() < 16) filter.setK2(filter.getK2() + 1);
                    break;
                case 5:
                    if (filter.getK3() >= -16) filter.setK3(filter.getK3() - 1);
                    break;
                case 6:
                    if (filter.getK3() < 16) filter.setK3(filter.getK3() + 1);
                    break;
                case 7:
                    if (filter.getK4() >= -16) filter.setK4(filter.getK4() - 1);
                    break;
                case 8:
                    if (filter.getK4() < 16) filter.setK4(filter.getK4() + 1);
                    break;
                case 9:
                    if (filter.getK5() >= -16) filter.setK5(filter.getK5() - 1);
                    break;
                case 10:
                    if (filter.getK5() < 16) filter.setK5(filter.getK5() + 1);
                    break;
            }
        }
        return (byte) result;
    }

    /**
     * After the main loop, when at least 5 input bytes remain, it decodes the next symbol and
     * loads new tables if that symbol is the table-change code: 256 in filter mode, 269 otherwise.
     */
    protected void checkBlockEnd() throws IOException, RarException {
        if (readTop >= inAddr + 5) {
            if (blockType != 0) {
                if (decodeSymbol(multiTables[tableIndex]) == 256)
                    readTables();
            } else {
                if (decodeSymbol(mainTable) == 269)
                    readTables();
            }
        }
    }

    /**
     * With enabled false it clears all channel state and the stored lengths, so the next header
     * starts from zero; with true, state carries over from the previous call.
     */
    protected void resetState(boolean enabled) {
        if (!enabled) {
            tableIndex = 0;
            lastDelta = 0;
            numTables = 1;
            for (int i = 0; i < filterStates.length; i++) {
                filterStates[i] = new AudioVariables();
            }
            Arrays.fill(codeLengths, (byte) 0);
        }
    }

    /**
     * Decodes until destUnpSize drops below zero or input runs out, writing into the window at
     * unpPtr and flushing through oldUnpWriteBuf. Positions are masked with 0x3fffff, so the
     * window wraps every 0x400000 bytes.
     */
    protected void decodeData(boolean enabled) throws IOException, RarException {
        int symbol = 0;
        int len = 0;
        int distance = 0;
        int distSlot = 0;
        // Resuming after a suspended flush continues at the write pointer; otherwise it
        // initialises, fills the input buffer and, for a fresh stream, reads the first tables.
        if (suspended) unpPtr = wrPtr;
        else {
            unpInitData(enabled);
            if (!unpReadBuf()) return;
            if (!enabled) {
                if (!readTables()) return;
            }
            // Decrementing once up front means the >= 0 loop test stops after exactly the
            // requested count: N becomes N-1, and N bytes later it reaches -1.
            destUnpSize--;
        }
        while (destUnpSize >= 0) {
            unpPtr &= 0x3fffff;
            // Keeps a margin of at least 30 buffered input bytes before decoding the next symbol.
            if ((inAddr > readTop - 30) && !unpReadBuf()) break;
            // Flush when fewer than 270 free bytes remain before the write pointer, so the next
            // literal or match cannot overwrite output not yet written out; equal pointers mean
            // everything has been flushed.
            if ((0x3fffff & (wrPtr - unpPtr)) < 270 && wrPtr != unpPtr) {
                oldUnpWriteBuf();
                if (suspended) return;
            }
            if (blockType != 0) {
                symbol = decodeSymbol(multiTables[tableIndex]);
                if (symbol == 256) {
                    if (readTables())
                        continue;
                    else break;
                }
                window[unpPtr++] = filterByte(symbol);
                // Channels take bytes in rotation: with numTables 3, consecutive bytes use
                // channels 0, 1, 2, 0 and so on.
                if (++tableIndex == numTables) {
                    tableIndex = 0;
                }
                destUnpSize--;
                continue;
            } else {
                // Main-table symbols: 0-255 are literals, 256 repeats the last match, 257-260
                // reuse a recent distance, 261-268 are two-byte short matches, 269 switches
                // tables, and 270-297 are length slots of a new match.
                symbol = decodeSymbol(mainTable);
                if (symbol < 256) {
                    window[unpPtr++] = (byte) symbol;
                    destUnpSize--;
                    continue;
                }
                if (symbol > 269) {
                    // Example: symbol 279 is slot 9, base 10 with 1 extra bit, giving length 13 or
                    // 14 before the distance bonus.
                    len = LENGTH_BASE[symbol -= 270] + 3;
                    if ((distSlot = LENGTH_EXTRA_BITS[symbol]) > 0) {
                        len += getBits() >>> (16 - distSlot);
                        addBits(distSlot);
                    }
                    symbol = decodeSymbol(distanceTable);
                    distance = DISTANCE_BASE[symbol] + 1;
                    if ((distSlot = DISTANCE_EXTRA_BITS[symbol]) > 0) {
                        distance += getBits() >>> (16 - distSlot);
                        addBits(distSlot);
                    }

                    // The coded length is raised by one from distance 0x2000 and by two from
                    // 0x40000.
                    if (distance >= 0x2000) {
                        len++;
                        if (distance >= 0x40000L) len++;
                    }
                    copyString(len, distance);
                    continue;
                }
                if (symbol == 269) {
                    if (readTables())
                        continue;
                    else break;
                }
                if (symbol == 256) {
                    // Repeats both the length and the distance of the previous match, which
                    // copyString records.
                    copyString(lastLength, lastDist);
                    continue;
                }
                if (symbol < 261) {
                    // symbol - 256 is 1-4 and counts back through the four-entry ring of recent
                    // distances; 1 is the most recently used.
                    distance = oldDist[(oldDistPtr - (symbol -= 256)) & 3];
                    symbol = decodeSymbol(lowDistTable);
                    len = LENGTH_BASE[symbol] + 2;
                    if ((distSlot = LENGTH_EXTRA_BITS[symbol]) > 0) {
                        len += getBits() >>> (16 - distSlot);
                        addBits(distSlot);
                    }
                    // Here the length bonus starts one step earlier, at distance 0x101.
                    if (distance >= 0x101) {
                        len++;
                        if (distance >= 0x2000) {
                            len++;
                            if (distance >= 0x40000) len++;
                        }
                    }
                    copyString(len, distance);
                    continue;
                }
                if (symbol < 270) {
                    distance = LOW_DIST_BASE[symbol -= 261] + 1;
                    if ((distSlot = LOW_DIST_EXTRA_BITS[symbol]) > 0) {
                        distance += getBits() >>> (16 - distSlot);
                        addBits(distSlot);
                    }
                    // These short-distance codes always copy exactly two bytes.
                    copyString(2, distance);
                    continue;
                }
            }
        }
        // Picks up a pending table switch before the final flush.
        checkBlockEnd();
        oldUnpWriteBuf();
    }

    /**
     * Appends a match. It records the distance in the four-entry ring and as the last match,
     * charges the length against destUnpSize, then copies byte by byte, so a distance shorter than
     * the length repeats recently written output.
     */
    protected void copyString(int length, int distance) {
        oldDist[oldDistPtr++ & 3] = distance;
        lastDist = distance;
        lastLength = length;
        destUnpSize -= length;
        int destPtr = unpPtr - distance;
        // 4194004 is the 0x400000 window size minus a 300 byte margin; closer to the end the copy wraps
        if (destPtr >= 0 && destPtr < 4194004 && unpPtr < 4194004) {
            // Two bytes are copied before the loop, so this path writes at least two bytes
            // whatever length is.
            window[unpPtr++] = window[destPtr++];
            window[unpPtr++] = window[destPtr++];
            while (length > 2) {
                length--;
                window[unpPtr++] = window[destPtr++];
            }
        } else {
            // The wrapping path masks both positions to the window size on every byte.
            while (length-- != 0) {
                window[unpPtr] = window[destPtr++ & 0x3fffff];
                unpPtr = (unpPtr + 1) & 0x3fffff;
            }
        }
    }

    /**
     * Reads a table header and its code lengths. It returns false when input runs out or a repeat
     * code has no previous entry; otherwise it installs new decoders and keeps the lengths for the
     * next delta-coded header.
     */
    protected boolean readTables() throws IOException, RarException {
        byte[] bitLength = new byte[19];
        byte[] table = new byte[1028];
        if (inAddr > readTop - 25 && !unpReadBuf()) {
            return false;
        }
        // In the 16-bit peek, 0x8000 selects filter mode and 0x4000 keeps the previous lengths as
        // the base for differences; in filter mode the next two bits give the channel count minus
        // one.
        int header = getBits();
        blockType = 0x8000 & header;
        if ((header & 0x4000) == 0) {
            Arrays.fill(codeLengths, (byte) 0);
        }
        addBits(2);
        int tableSize;
        if (blockType != 0) {
            // Example: 10 in bits 13-12 gives three channels, so 3 * 257 = 771 lengths are read.
            numTables = ((header >>> 12) & 3) + 1;
            if (tableIndex >= numTables) {
                tableIndex = 0;
            }
            addBits(2);
            tableSize = numTables * 257;
        } else {
            // literal (298) + distance (48) + repeat (28) code lengths
            tableSize = 374;
        }
        for (int i = 0; i < 19; i++) {
            // Each of the 19 length-code lengths is a plain 4-bit field.
            bitLength[i] = (byte) (getBits() >>> 12);
            addBits(4);
        }
        makeDecodeTables(bitLength, 0, codeLengthTable, 19);
        int pos = 0;
        while (pos < tableSize) {
            if (inAddr > readTop - 5 && !unpReadBuf()) {
                return false;
            }
            int number = decodeSymbol(codeLengthTable);
            // Values 0-15 give a length as a difference from the stored one, modulo 16.
            if (number < 16) {
                table[pos] = (byte) ((number + codeLengths[pos]) & 0xf);
                pos++;
                continue;
            }
            if (number == 16) {
                // repeat the previous length
                int count = (getBits() >>> 14) + 3;
                addBits(2);
                // A repeat needs a previous entry, so at position 0 the table is rejected.
                if (pos == 0) {
                    return false;
                }
                while (count-- > 0 && pos < tableSize) {
                    table[pos] = table[pos - 1];
                    pos++;
                }
                continue;
            }
            int count;
            if (number == 17) {
                // Code 17 gives 3-10 zero lengths from 3 bits; higher codes give 11-138 zeros from
                // 7 bits.
                count = (getBits() >>> 13) + 3;
                addBits(3);
            } else {
                count = (getBits() >>> 9) + 11;
                addBits(7);
            }
            // Runs stop at tableSize so they cannot write past the lengths being read.
            while (count-- > 0 && pos < tableSize) {
                table[pos] = 0;
                pos++;
            }
        }
        if (inAddr > readTop) {
            return true;
        }
        if (blockType != 0) {
            for (int i = 0; i < numTables; i++) {
                makeDecodeTables(table, i * 257, multiTables[i], 257);
            }
        } else {
            makeDecodeTables(table, 0, mainTable, 298);
            // Offsets 298 and 346 are the running sums of the preceding table sizes.
            makeDecodeTables(table, 298, distanceTable, 48);
            makeDecodeTables(table, 346, lowDistTable, 28);
        }
        // All 1028 entries are saved, including the zeros beyond tableSize, so the next
        // delta-coded header starts from them.
        for (int i = 0; i < codeLengths.length; i++) {
            codeLengths[i] = table[i];
        }
        return true;
    }
}
