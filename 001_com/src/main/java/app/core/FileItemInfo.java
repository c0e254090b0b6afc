/*
 * Item record extending BaseItem that exposes a label, subtitle, summary and path through plain
 * getters.
 */
package app.core;

public class FileItemInfo extends BaseItem {
    private String label;
    private String subtitle;
    private String summary;
    private String path;

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }
}
