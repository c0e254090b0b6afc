/*
 * Supplies Shift_JIS data for BaseDecoder through its getters: two constant int tables, the
 * charset name and a stride of 6. isEnabled always reports false. The tables are static fields
 * filled by the constructor, so every new instance rewrites the same shared arrays with the same
 * values. None of the getters has data until at least one instance has been built.
 */
package app.core;

/**
 * A decoder for SHIFT_JIS.
 */
public class ShiftJisDecoder extends BaseDecoder {
    /**
     * Static and shared by all instances. It is returned by getDataTable.
     */
    static int[] tableB;
    /**
     * Static and shared by all instances. It is returned by getShiftTable.
     */
    static int[] tableA;
    static String charsetName;
    static int mask;

    public ShiftJisDecoder() {
        int[] firstTable = new int[32];
        tableA = firstTable;
        firstTable[0] = 286331152;
        firstTable[1] = 1118481;
        firstTable[2] = 286331153;
        firstTable[3] = 286327057;
        firstTable[4] = 286331153;
        firstTable[5] = 286331153;
        firstTable[6] = 286331153;
        firstTable[7] = 286331153;
        firstTable[8] = 572662306;
        firstTable[9] = 572662306;
        firstTable[10] = 572662306;
        firstTable[11] = 572662306;
        firstTable[12] = 572662306;
        firstTable[13] = 572662306;
        firstTable[14] = 572662306;
        firstTable[15] = 304226850;
        firstTable[16] = 858993459;
        firstTable[17] = 858993459;
        firstTable[18] = 858993459;
        firstTable[19] = 858993459;
        firstTable[20] = 572662308;
        firstTable[21] = 572662306;
        firstTable[22] = 572662306;
        firstTable[23] = 572662306;
        firstTable[24] = 572662306;
        firstTable[25] = 572662306;
        firstTable[26] = 572662306;
        firstTable[27] = 572662306;
        firstTable[28] = 858993459;
        firstTable[29] = 1145393971;
        firstTable[30] = 1145324612;
        firstTable[31] = 279620;
        int[] secondTable = new int[3];
        tableB = secondTable;
        secondTable[0] = 286339073;
        secondTable[1] = 572657937;
        secondTable[2] = 4386;
        charsetName = "Shift_JIS";
        mask = 6;
    }

    @Override
    public int[] getShiftTable() {
        return tableA;
    }

    @Override
    public String getName() {
        return charsetName;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getStride() {
        return mask;
    }

    @Override
    public int[] getDataTable() {
        return tableB;
    }
}
