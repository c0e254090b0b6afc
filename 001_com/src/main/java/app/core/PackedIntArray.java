/*
 * Reads small unsigned fields packed side by side in an int array, and offers static helpers that
 * pack several small values into one int.
 */
package app.core;

public class PackedIntArray {

    private int indexShift;
    private int indexMask;
    private int bitShift;
    private int valueMask;
    private int[] words;
    public PackedIntArray(int indexShift, int indexMask, int bitShift, int valueMask, int[] words){
        this.indexShift = indexShift;
        this.indexMask = indexMask;
        this.bitShift = bitShift;
        this.valueMask = valueMask;
        this.words = words;
    }

    public static int packFour(int a, int b, int c, int d) {
        return packTwo(a | b << 8, c | d << 8);
    }

    public static int packEight(int a, int b, int c, int d, int e, int f, int g, int h) {
        return packFour(a | b << 4, d << 4 | c, h << 4 | g, f << 4 | e);
    }

    public static int packTwo(int a, int b) {
        return a | b << 16;
    }

    /**
     * The word is index >> indexShift, the slot is index & indexMask, and slot << bitShift is the
     * bit offset. With 3, 7, 2 and mask 15, index 10 reads word 1 at bits 8 to 11.
     */
    public int get(int index) {
        return this.words[index >> this.indexShift] >> ((index & this.indexMask) << this.bitShift) & this.valueMask;
    }
}
