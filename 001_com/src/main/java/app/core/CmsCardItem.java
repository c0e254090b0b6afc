package app.core;

/**
 * A tip card: title, summary, description, icon and the texts above and below it.
 */
public class CmsCardItem extends BaseItem {
    private String title;
    private String summary;
    private String description;
    private String iconUrl;
    private String topText;
    private String bottomText;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTopText() {
        return topText;
    }

    public String getBottomText() {
        return bottomText;
    }
}
