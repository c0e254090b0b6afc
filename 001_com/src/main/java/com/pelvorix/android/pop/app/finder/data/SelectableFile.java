/*
 * Adds a mutable selected flag, false at first, to a PathFile built from a path string.
 */
package com.pelvorix.android.pop.app.finder.data;

import com.pelvorix.fs.PathFile;

public class SelectableFile extends PathFile {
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
