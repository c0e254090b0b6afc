package app.core;

/**
 * A card's data as the card list holds it: its card type ("rate", "share", ...), the source it
 * came from, its ids, its place in the list and whether it has been shown.
 */
public class BaseItem {
    private String type;
    private String source;
    private String dataId;
    private String cardId;
    private int displayType;
    private int sortOrder;
    private String imageRatio;
    private boolean shown;

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getDataId() {
        return dataId;
    }

    public String getCardId() {
        return cardId;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getImageRatio() {
        return imageRatio;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
