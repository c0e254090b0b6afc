package app.core;

/**
 * A card whose click opens a web page.
 */
public class WebCardEntry extends BaseItem {
    private String link;

    public String getLink() {
        return link;
    }
}
