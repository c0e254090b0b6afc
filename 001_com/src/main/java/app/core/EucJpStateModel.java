/*
 * Hands a base decoder fixed integer tables, a stride of 6 and the name "EUC-JP" through its
 * getter overrides. The constructor writes these into static fields, so every new instance
 * rebuilds and replaces the same shared tables. The getters return the arrays themselves, not
 * copies, and isEnabled always reports false.
 */
package app.core;

public class EucJpStateModel extends BaseDecoder {
    static int[] stateTable;
    static int[] charLenTable;
    static int classFactor;
    static String charsetName;

    /**
     * The static fields are set here rather than in a static initializer, so they stay null or
     * zero until the first instance is built.
     */
    public EucJpStateModel() {
        int[] table = new int[32];
        table[0] = 1145324612;
        table[1] = 1430537284;
        table[2] = 1145324612;
        table[3] = 1145328708;
        table[4] = 1145324612;
        table[5] = 1145324612;
        table[6] = 1145324612;
        table[7] = 1145324612;
        table[8] = 1145324612;
        table[9] = 1145324612;
        table[10] = 1145324612;
        table[11] = 1145324612;
        table[12] = 1145324612;
        table[13] = 1145324612;
        table[14] = 1145324612;
        table[15] = 1145324612;
        table[16] = 1431655765;
        table[17] = 827675989;
        table[18] = 1431655765;
        table[19] = 1431655765;
        table[20] = 572662309;
        table[21] = 572662306;
        table[22] = 572662306;
        table[23] = 572662306;
        table[24] = 572662306;
        table[25] = 572662306;
        table[26] = 572662306;
        table[27] = 572662306;
        table[28] = 0;
        table[29] = 0;
        table[30] = 0;
        table[31] = 1342177280;
        stateTable = table;
        table = new int[5];
        table[0] = 286282563;
        table[1] = 572657937;
        table[2] = 286265378;
        table[3] = 319885329;
        table[4] = 4371;
        charLenTable = table;
        charsetName = "EUC-JP";
        classFactor = 6;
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
        return classFactor;
    }

    @Override
    public int[] getDataTable() {
        return charLenTable;
    }

    @Override
    public int[] getShiftTable() {
        return stateTable;
    }
}
