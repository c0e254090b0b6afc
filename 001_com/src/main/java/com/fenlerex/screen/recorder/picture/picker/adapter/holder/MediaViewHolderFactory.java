/*
 * Builder that creates and configures media grid cells. Callers chain setters for the parent, view
 * type, column count, Glide manager, listeners and mode flags, then call build. build inflates the
 * video or photo layout by view type and copies every setting onto the new holder. It calls
 * onBindComplete last, so the holder's hook sees the final configuration. The parent must be set
 * before build, and a view type other than VIDEO or IMAGE throws.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerex.screen.recorder.picture.picker.adapter.MediaPickerAdapter;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.ResourceIds;

public class MediaViewHolderFactory {
    private com.bumptech.glide.RequestManager glideManager;
    private int viewType;
    private int spanCount;
    private ViewGroup parent;

    private MediaPickerAdapter.ItemLongClickListener longClickListener;
    private MediaPickerAdapter.ItemClickListener clickListener;
    private MediaPickerAdapter.SelectionInterceptor selectionListener;

    private MediaPickerAdapter adapter;
    private boolean longPressMode;
    /**
     * Handed to holders as their direct-click flag, so in single-select mode a tap picks the item
     * at once instead of toggling selection.
     */
    private boolean singleSelect;

    public MediaViewHolderFactory setAdapter(MediaPickerAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public MediaViewHolderFactory setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public MediaViewHolderFactory setSelectionListener(MediaPickerAdapter.SelectionInterceptor selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public MediaViewHolderFactory setClickListener(MediaPickerAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public MediaViewHolderFactory setParent(ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    public MediaViewHolderFactory setLongPressMode(boolean longPressMode) {
        this.longPressMode = longPressMode;
        return this;
    }

    public MediaViewHolderFactory setLongClickListener(MediaPickerAdapter.ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }


    public MediaViewHolderFactory setGlideManager(com.bumptech.glide.RequestManager glideManager) {
        this.glideManager = glideManager;
        return this;
    }

    public MediaViewHolderFactory setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        return this;
    }

    public MediaViewHolderFactory setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public MediaViewHolderFactory() {
    }


    public MediaViewHolder build() {
        MediaViewHolder holder = null;
        if (viewType == MediaItem.MediaType.VIDEO.value) {
            // Inflated with a null root, so the layout params on the XML root are not applied from
            // the parent.
            View view = LayoutInflater.from(this.parent.getContext()).inflate(ResourceIds.__picker_video_item, null);
            holder = new VideoViewHolder(view);
        } else if (viewType == MediaItem.MediaType.IMAGE.value) {
            View view = LayoutInflater.from(this.parent.getContext()).inflate(ResourceIds.__picker_item_photo, null);
            holder = new PhotoViewHolder(view);
        }

        // Reached when viewType matches neither the VIDEO nor the IMAGE value.
        if (holder == null) {
            throw new IllegalArgumentException("viewType is invalid!");
        }

        holder.setAdapter(adapter);

        holder.setGlideManager(glideManager);

        // singleSelect becomes the holder's directClick flag.
        holder.setDirectClick(singleSelect);

        holder.setLongPressMode(longPressMode);

        holder.setColumnCount(spanCount);

        holder.setLongClickListener(longClickListener);

        holder.setClickListener(clickListener);

        holder.setSelectionListener(selectionListener);

        // Must stay after the setters. VideoViewHolder sizes its thumbnail from the column count
        // here, and both subclasses hide the badge here based on directClick.
        holder.onBindComplete();
        return holder;
    }


}
