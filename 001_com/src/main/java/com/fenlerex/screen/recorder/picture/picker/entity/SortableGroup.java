/*
 * Group variant that can append items and sort its own list in place using PickerItemComparator.
 */
package com.fenlerex.screen.recorder.picture.picker.entity;

import app.core.PickerItemComparator;

import java.util.Collections;

public class SortableGroup<T extends MediaItem> extends MediaGroup<T> {
    public void appendItem(T item) {
        items.add(item);
    }

    public void sortItems() {
        Collections.sort(items, new PickerItemComparator());
    }
}
