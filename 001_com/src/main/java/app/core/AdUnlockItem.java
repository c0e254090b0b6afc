package app.core;

/**
 * A card that offers to unlock a feature by watching an ad.
 */
public class AdUnlockItem extends BaseItem {
    private String cardType;
    private String title;
    private String description;
    private String icon;
    private boolean footerVisible;

    public String getCardType() {
        return cardType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }
}
