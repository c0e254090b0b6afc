package app.core;

/**
 * The items a WheelView shows, as text, with the size of one item.
 */
public abstract class WheelViewAdapter {
    private int itemWidth;
    private int itemHeight;

    public abstract int getItemsCount();

    public abstract String getItemText(int index);

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }
}
