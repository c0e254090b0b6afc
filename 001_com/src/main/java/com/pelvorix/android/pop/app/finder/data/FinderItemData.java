/*
 * Holds one selectable filter entry: its name or id, optional details such as a path, three
 * timestamps and a size, and its display state. A new item starts unchecked, hidden and clickable,
 * with no additional type. The setters return the item so calls can be chained, except setVisible.
 */
package com.pelvorix.android.pop.app.finder.data;

public class FinderItemData extends FinderBaseData {
    public enum AdditionalType {
        System_file,
        Hidden_file,
        Media_file,
    }

    private String label;
    private String path;
    private long created;
    private long lastModified;
    private long lastAccessed;
    private long size;

    private AdditionalType additionalType = null;
    private boolean checked = false;
    /**
     * Starts false, so FinderGroupData.getVisibleItems skips the item until setVisible(true) is
     * called.
     */
    private boolean visible = false;
    /**
     * Read by the view holder to decide whether the item's cell responds to taps.
     */
    private boolean clickable = true;

    public FinderItemData(int itemId) {
        super(itemId);
    }

    public FinderItemData(String name) {
        super(name);
    }

    public AdditionalType getAdditionalType() {
        return additionalType;
    }

    /**
     * Gives the name when set, otherwise the boxed itemId, matching the key FinderGroupData stores
     * the item under; toggleItem relies on this match.
     */
    public Object getKey() {
        return name != null ? name : itemId;
    }

    public long getCreated() {
        return created;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public long getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isVisible() {
        return visible;
    }

    public FinderItemData setAdditionalType(AdditionalType additionalType) {
        this.additionalType = additionalType;
        return this;
    }

    public FinderItemData setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public FinderItemData setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public FinderItemData setCreated(long created) {
        this.created = created;
        return this;
    }

    public FinderItemData setLastModified(long lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    public FinderItemData setLastAccessed(long lastAccessed) {
        this.lastAccessed = lastAccessed;
        return this;
    }

    public FinderItemData setSize(long size) {
        this.size = size;
        return this;
    }

    public FinderItemData setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Returns void, so it cannot sit in the middle of a setter chain.
     */
    public void setVisible(boolean isVisible) {
        visible = isVisible;
    }
}
