/*
 * Holds the parts of one decoded frame together with two tables derived from its layout and
 * format. The constructor builds merged and tiles once, and the getters return the stored
 * references directly.
 */
package app.core;

public class DecodedFrame extends FrameBase {

    private int count;
    private int index;
    private LayoutInfo layout;
    private FormatInfo format;
    private BinaryMatrix header;
    private FramePart primary;
    private FramePart secondary;
    private BinaryMatrix merged;

    private FormatInfo[] tiles;

    public DecodedFrame(int index, int count, LayoutInfo layout,
            FormatInfo format,
            FramePart primary,
            FramePart secondary,
            BinaryMatrix header) {
        super(true, null);
        this.count = count;
        this.index = index;
        this.layout = layout;
        this.format = format;
        this.header = header;
        this.primary = primary;
        this.secondary = secondary;
        // Built eagerly here from layout and format, so both are needed at construction.
        this.merged = LookupTableBuilder.build(layout, format);
        this.tiles = (new MatrixInverter(layout, format)).getInverse();
    }

    public LayoutInfo getLayout() {
        return layout;
    }

    public FormatInfo getFormat() {
        return format;
    }

    public BinaryMatrix getMerged() {
        return merged;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public FramePart getPrimary() {
        return primary;
    }

    public FramePart getSecondary() {
        return secondary;
    }

    /**
     * Returns the array itself, so a caller that writes into it changes this frame's tiles.
     */
    public FormatInfo[] getTiles() {
        return tiles;
    }

    public BinaryMatrix getHeader() {
        return header;
    }
}
