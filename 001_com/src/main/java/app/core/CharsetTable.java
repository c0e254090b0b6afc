/*
 * Supplies fixed lookup data for a decoder named EUC-KR. The constructor fills two int tables and
 * a stride of 4, the getters return them, and isEnabled always reports false.
 */
package app.core;

public class CharsetTable extends BaseDecoder
{
    /**
     * These are static yet assigned in the constructor, so every instance shares and rewrites the
     * same arrays, and the getters return those arrays themselves.
     */
    static int[] primaryTable;
    static int[] secondaryTable;

    static String charsetName;
    static int blockSize;

    public CharsetTable()
    {
        primaryTable = new int[]{286331153, 1118481, 286331153, 286327057, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 0, 0, 0, 0, 572662304, 858923554, 572662306, 572662306, 572662306, 572662322, 572662306, 572662306, 572662306, 572662306, 572662306, 35791394};
        secondaryTable = new int[]{286331649, 1122850};

        charsetName = "EUC-KR";
        blockSize = 4;
    }

    @Override
    public int[] getShiftTable()
    {
        return primaryTable;
    }

    @Override
    public String getName()
    {
        return charsetName;
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public int getStride()
    {
        return blockSize;
    }

    @Override
    public int[] getDataTable()
    {
        return secondaryTable;
    }
}
