/*
 * Supplies two fixed integer tables, a stride of 4 and the name GB2312 to its BaseDecoder, and
 * reports itself as not enabled.
 */
package app.core;

public class Gb2312Tables extends BaseDecoder {
    static int[] classTable;
    static int[] stateTable;
    static int classFactor;
    static String charsetName;

    /**
     * These fields are static but assigned in the constructor, so they stay null until the first
     * instance is built, and all instances share the last assignment.
     */
    public Gb2312Tables() {
        classTable = new int[]{286331153, 1118481, 286331153, 286327057, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 0, 0, 0, 0, 572662304, 858993442, 572662306, 572662306, 572662306, 572662306, 572662306, 572662306, 572662306, 572662306, 572662306, 35791394};
        stateTable = new int[]{286331649, 1122850};
        charsetName = "GB2312";
        classFactor = 4;
    }

    @Override
    public int[] getShiftTable() {
        return classTable;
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
        return stateTable;
    }
}
