package app.core;

/**
 * A card that opens one of the app's own functions.
 */
public class FunctionCardItem extends BaseItem {
    private String title;
    private String description;
    private String icon;
    private String targetActivity;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getTargetActivity() {
        return targetActivity;
    }
}
