package com.pelvorix.android.pop.app.finder.data;

import com.pelvorix.fs.PathFileObject;

/**
 * A path-backed file object carrying its own selection flag, unselected by default.
 */
public class SelectableFile extends PathFileObject {
    private boolean selected = false;

    public SelectableFile(String path) {
        super(path);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
