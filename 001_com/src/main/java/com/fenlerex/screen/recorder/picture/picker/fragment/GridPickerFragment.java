/*
 * Supplies the grid hooks for a picker fragment: a vertical staggered grid with the requested
 * number of columns, and equal spacing around every cell.
 */
package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.core.DimenRes;

/**
 * GridPickerFragment is a subclass providing lists of pickable items
 * in a staggered grid.
 *
 * @see PickerFragment
 */

public abstract class GridPickerFragment<T> extends PickerFragment {

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int margin = getResources().getDimensionPixelSize(DimenRes.durec_picture_list_image_margin);
                outRect.set(margin, margin, margin, margin);
            }
        };
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context, int columns) {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move items between columns to close gaps that open when item
        // sizes change or items move.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        return layoutManager;
    }
}
