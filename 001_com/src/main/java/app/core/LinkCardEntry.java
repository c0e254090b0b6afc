package app.core;

/**
 * A card whose click opens a link.
 */
public class LinkCardEntry extends BaseItem {
    private String link;

    public String getLink() {
        return link;
    }
}
