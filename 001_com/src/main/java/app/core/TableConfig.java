/*
 * Fixed settings for a BaseDecoder: a charset name, a stride of 3 and two int tables. All are held
 * in static fields that the constructor fills and the getters return; isEnabled reports false.
 */
package app.core;

public class TableConfig extends BaseDecoder {

    static String charsetName;
    static int stride;
    static int[] shiftTable;
    static int[] keys;

    /**
     * Each construction assigns new arrays to the shared static fields, so earlier instances'
     * getters also start returning the new arrays.
     */
    public TableConfig() {
        shiftTable = new int[]{
                0x22222221, 0x00222222
                , 0x22222222, 0x22220222
                , 0x22222222, 0x22222222
                , 0x22222222, 0x22222222
                , 0x22222222, 0x22222222
                , 0x22222222, 0x22222222
                , 0x22222222, 0x22222222
                , 0x22222222, 0x22222222
                , 0x22222202, 0x01012122
                , 0x22222220, 0x11012122
                , 0x22222222, 0x22222222
                , 0x22222222, 0x22222222
                , 0x11111111, 0x11111111
                , 0x21111111, 0x11111111
                , 0x11111111, 0x11111111
                , 0x21111111, 0x11111111
        };
        keys = new int[]{
                0x22111031, 0x14510412
                , 0x41};
        charsetName = "windows-1252";
        stride = 3;
    }

    /**
     * Returns the static array itself, so a caller that modifies it changes the table for every
     * instance.
     */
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
        return keys;
    }

}
