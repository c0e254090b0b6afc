/*
 * Base grid cell for a picker media item. The factory configures it through chained setters, and
 * bind records the item and its adapter position. A tap on the cell is routed by mode: to the
 * long-click listener in long-press mode, to the item click listener in direct-click mode, and
 * otherwise to the selection interceptor. When the interceptor approves, the item is toggled in
 * the adapter's selection and the whole list is redrawn. onBindComplete is a hook that subclasses
 * override and that runs once configuration is done.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenlerex.screen.recorder.picture.picker.adapter.MediaPickerAdapter;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected MediaItem item;
    protected int position;
    protected MediaPickerAdapter adapter;
    protected RequestManager glideManager;
    protected MediaPickerAdapter.SelectionInterceptor selectionListener;
    protected MediaPickerAdapter.ItemClickListener clickListener;
    protected boolean longPressMode;
    protected MediaPickerAdapter.ItemLongClickListener longClickListener;
    protected int columnCount;
    protected boolean directClick;

    /**
     * Registers the holder itself as the cell's click handler, so onClick sees itemView as the
     * source.
     */
    public MediaViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void bind(MediaItem cat, int pos) {
        this.item = cat;
        this.position = pos;
    }

    public MediaViewHolder setAdapter(MediaPickerAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public MediaViewHolder setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        return this;
    }

    public MediaViewHolder setGlideManager(RequestManager glideManager) {
        this.glideManager = glideManager;
        return this;
    }

    public MediaViewHolder setSelectionListener(MediaPickerAdapter.SelectionInterceptor selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public MediaViewHolder setClickListener(MediaPickerAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public MediaViewHolder setLongPressMode(boolean longPressMode) {
        this.longPressMode = longPressMode;
        return this;
    }

    public MediaViewHolder setLongClickListener(MediaPickerAdapter.ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    public MediaViewHolder setDirectClick(boolean directClick) {
        this.directClick = directClick;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Subclasses also send badge clicks here through super.onClick, and this check keeps those
        // from triggering the cell's own handling.
        if (v == itemView) {
            // Long-press mode wins over direct click when both flags are set.
            if (longPressMode) {
                if (longClickListener != null) {
                    longClickListener.onItemClick(v, position);
                }
            } else if (directClick) {
                if (clickListener != null) {
                    clickListener.onItemSelect(position, item);
                }
            } else {
                // With no interceptor set, a cell tap in selection mode changes nothing.
                if (selectionListener != null) {
                    if (selectionListener.onSelectionChange(item.getPath(),
                            adapter.isSelected(item), adapter.getSelectedItems())) {
                        adapter.toggleSelection(item);
                        // A full refresh, so the selection-order badge of every selected cell is
                        // redrawn, not only this one.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void onBindComplete() {

    }

}
