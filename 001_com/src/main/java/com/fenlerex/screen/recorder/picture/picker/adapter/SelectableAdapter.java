/*
 * Base RecyclerView adapter holding the folder list, the index of the folder on screen and the
 * ordered list of selected MediaItems. Selection checks rely on MediaItem equality through
 * List.contains, indexOf and remove.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * getCurrentItems assumes it indexes an existing folder; it is set without any range check.
     */
    public int currentDirectoryIndex = 0;
    protected List<MediaGroup> directories = new ArrayList<MediaGroup>();
    protected List<MediaItem> selectedItems = new ArrayList<MediaItem>();

    public void clearSelection() {
        selectedItems.clear();
    }

    public List<MediaItem> getCurrentItems() {
        return directories.get(currentDirectoryIndex).getItems();
    }

    public List<String> getCurrentPaths() {
        List<MediaItem> items = getCurrentItems();
        List<String> paths = new ArrayList<String>(items.size());
        for (MediaItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    /**
     * Searches only folder 0 rather than the current folder. Returns null when no path matches.
     */
    public MediaItem findItemByPath(String path) {
        for (MediaItem item : (List<MediaItem>) directories.get(0).getItems()) {
            if (TextUtils.equals(path, item.getPath())) {
                return item;
            }
        }
        return null;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the live list, so callers that change it change the selection.
     */
    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedIndex(MediaItem mediaItem) {
        return getSelectedItems().indexOf(mediaItem);
    }

    public boolean isSelected(MediaItem mediaItem) {
        return getSelectedItems().contains(mediaItem);
    }

    public void setCurrentDirectory(int index) {
        currentDirectoryIndex = index;
    }

    /**
     * Keeps the selection order. For example, selecting A and then B gives [A, B]; toggling A
     * again leaves [B], and B's selected index becomes 0.
     */
    public void toggleSelection(MediaItem mediaItem) {
        if (selectedItems.contains(mediaItem)) {
            selectedItems.remove(mediaItem);
        } else {
            selectedItems.add(mediaItem);
        }
    }

}
