package app.core;

/**
 * A card that asks to share the app.
 */
public class ShareCardItem extends BaseItem {
    private String actionTitle;
    private String description;
    private String icon;

    public String getActionTitle() {
        return actionTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
