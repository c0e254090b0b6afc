package com.pelvorix.android.ui.topclassify;

/**
 * One entry of a classify grid: the path it opens, its icon and its title (resource ids).
 */
public class TopClassifyItem {

    public String path;
    public int iconId;
    public int titleId;

    public TopClassifyItem(String path, int iconId, int titleId) {
        this.path = path;
        this.iconId = iconId;
        this.titleId = titleId;
    }
}
