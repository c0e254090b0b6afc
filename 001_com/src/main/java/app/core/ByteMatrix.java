/*
 * Stores a width-by-height grid of bytes, addressed as (x, y) but held row-major as grid[y][x].
 * fill, set and setBit write cells and get reads them. getGrid returns the live array, so writes
 * made through it show up in later reads. toString draws the grid as text, one line per row.
 */
package app.core;

public final class ByteMatrix {

    private final byte[][] grid;
    private final int height;
    private final int width;

    public ByteMatrix(int width, int height) {
        grid = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public void fill(byte value) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grid[y][x] = value;
            }
        }
    }

    public byte get(int x, int y) {
        return grid[y][x];
    }

    public byte[][] getGrid() {
        return grid;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void set(int x, int y, int value) {
        // The cast keeps only the low 8 bits, so set(x, y, 257) stores 1.
        grid[y][x] = (byte) value;
    }

    public void setBit(int xt, int yt, boolean value) {
        this.grid[yt][xt] = (byte) (value ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // 0 and 1 print as " 0" and " 1", and any other value prints as two spaces, so
                // each cell takes two characters. A 3-wide row becomes 6 characters plus a
                // newline.
                switch (grid[y][x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
