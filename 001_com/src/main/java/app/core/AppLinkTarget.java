/*
 * Read-only bundle of display and link data for one item: group, type, texts, colors, icon and
 * button styling, package names, a URL and a numeric link type, each exposed through a plain
 * getter. The class declares no constructor or setter, so every field keeps its default (null for
 * the strings, 0 for the two ints) until it is assigned by some means outside these getters.
 */
package app.core;

public class AppLinkTarget extends BaseItem {

    private String group;
    private String mimeType;
    private String thumbnail;
    private String date;
    private String creator;
    private int count;
    private String permissions;
    private String summary;
    private String name;
    private String extra;
    private String label;
    private String title;
    /**
     * Colors are held as raw strings and are never parsed or checked here, so callers must cope
     * with null or malformed values.
     */
    private String titleColor;
    private String description;
    private String iconUrl;
    private String buttonText;
    private String buttonTextColor;
    private String buttonBgColor;
    /**
     * Two separate package names are kept, one for the button and one for the item, and each
     * getter returns its own field.
     */
    private String buttonPackageName;
    private String packageName;
    private String url;
    private int linkType;

    public String getGroup() {
        return this.group;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getDate() {
        return this.date;
    }

    public String getCreator() {
        return this.creator;
    }

    public int getCount() {
        return this.count;
    }

    public String getPermissions() {
        return this.permissions;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getName() {
        return this.name;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleColor() {
        return this.titleColor;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public String getButtonTextColor() {
        return this.buttonTextColor;
    }

    public String getButtonBgColor() {
        return this.buttonBgColor;
    }

    public String getButtonPackageName() {
        return this.buttonPackageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Returns 0 when nothing was assigned, so callers cannot tell an unset type from an explicit
     * 0.
     */
    public int getLinkType() {
        return this.linkType;
    }
}
