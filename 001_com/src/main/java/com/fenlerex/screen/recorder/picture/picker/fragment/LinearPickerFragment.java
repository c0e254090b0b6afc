/*
 * Supplies the list hooks for a picker fragment: a single vertical column with extra bottom
 * padding.
 */
package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.DimenRes;

public abstract class LinearPickerFragment<T extends MediaItem> extends PickerFragment {
    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        // Only the bottom padding is set; left, top and right become zero.
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(DimenRes.durec_picker_recyclerview_pb));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context, int columns) {
        // The columns argument is ignored; every row spans the full width.
        return new LinearLayoutManager(context);
    }
}
