/*
 * Supplies the static tables, name and stride for the ISO-2022-CN entry of a BaseDecoder, and
 * reports itself as not enabled through isEnabled.
 */
package app.core;

public class CharsetStateTables extends BaseDecoder {
    static int[] shiftTable;

    static int[] charLenTable;

    static int stride;

    static String charsetName;

    /**
     * Each construction refills the shared static fields with the same values, so every instance
     * returns the same arrays. The getters return those arrays themselves, so a write into one is
     * seen by every caller.
     */
    public CharsetStateTables() {
        // 32 entries, returned by getShiftTable.
        int[] shiftValues = new int[32];
        shiftTable = shiftValues;
        shiftValues[0] = 2;
        shiftValues[1] = 0;
        shiftValues[2] = 0;
        shiftValues[3] = 4096;
        shiftValues[4] = 0;
        shiftValues[5] = 48;
        shiftValues[6] = 0;
        shiftValues[7] = 0;
        shiftValues[8] = 16384;
        shiftValues[9] = 0;
        shiftValues[10] = 0;
        shiftValues[11] = 0;
        shiftValues[12] = 0;
        shiftValues[13] = 0;
        shiftValues[14] = 0;
        shiftValues[15] = 0;
        shiftValues[16] = 572662306;
        shiftValues[17] = 572662306;
        shiftValues[18] = 572662306;
        shiftValues[19] = 572662306;
        shiftValues[20] = 572662306;
        shiftValues[21] = 572662306;
        shiftValues[22] = 572662306;
        shiftValues[23] = 572662306;
        shiftValues[24] = 572662306;
        shiftValues[25] = 572662306;
        shiftValues[26] = 572662306;
        shiftValues[27] = 572662306;
        shiftValues[28] = 572662306;
        shiftValues[29] = 572662306;
        shiftValues[30] = 572662306;
        shiftValues[31] = 572662306;
        // 8 entries, returned by getDataTable.
        int[] lengthValues = new int[8];
        charLenTable = lengthValues;
        lengthValues[0] = 304;
        lengthValues[1] = 286331152;
        lengthValues[2] = 572662289;
        lengthValues[3] = 336663074;
        lengthValues[4] = 286335249;
        lengthValues[5] = 286331237;
        lengthValues[6] = 286335249;
        lengthValues[7] = 18944273;
        charsetName = "ISO-2022-CN";
        // Returned by getStride alongside the tables above.
        stride = 9;
    }

    @Override
    public int[] getShiftTable() {
        return shiftTable;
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
        return stride;
    }

    @Override
    public int[] getDataTable() {
        return charLenTable;
    }
}
