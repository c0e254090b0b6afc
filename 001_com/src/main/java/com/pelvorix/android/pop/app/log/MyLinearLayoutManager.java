/*
 * Sizes a RecyclerView to its content by measuring every adapter item inside onMeasure. Each item
 * view is fetched from the recycler, bound, measured against the parent's spec and padding, then
 * recycled. The summed size along the orientation and the first item's cross size become the
 * measured size, except in a dimension whose spec is EXACTLY.
 */
package com.pelvorix.android.pop.app.log;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Scratch pair reused by every measureItem call: index 0 holds the width and index 1 the
     * height, both including margins.
     */
    private int[] itemSize = new int[2];

    protected MyLinearLayoutManager() {
        super(null);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0, height = 0;
        // Vertical example: three items 40, 50 and 60 px high with no margins give a height of
        // 150, and the width is the first item's width. With zero items both stay 0.
        if (getItemCount() > 0) {
            // Every item is summed, and the cross dimension is taken from the
            // first item only.
            for (int i = 0; i < getItemCount(); i++) {
                if (getOrientation() == HORIZONTAL) {
                    measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, itemSize);
                    width = width + itemSize[0];
                    if (i == 0) {
                        height = itemSize[1];
                    }
                } else {
                    measureItem(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), itemSize);
                    height = height + itemSize[1];
                    if (i == 0) {
                        width = itemSize[0];
                    }
                }
            }
        }

        // Only an EXACTLY spec keeps the parent's size; AT_MOST and UNSPECIFIED both take the
        // summed content size, which is not clamped to the AT_MOST limit.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            widthSize = width;
        }

        if (heightMode != View.MeasureSpec.EXACTLY) {
            heightSize = height;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Measures one position into ret. Any exception is caught and ignored, and ret then keeps the
     * values it held before, which onMeasure uses for this position.
     */
    private void measureItem(RecyclerView.Recycler recycler, int position,
                             int widthSpec, int heightSpec, int[] ret) {
        try {
            View view = recycler.getViewForPosition(position);
            recycler.bindViewToPosition(view, position);
            if (view == null) {
                return;
            }

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

            // The child specs come from the parent spec minus this manager's padding, combined
            // with the item's own layout width and height.
            widthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(),
                    lp.width);

            heightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingBottom() + getPaddingTop(), lp.height);

            view.measure(widthSpec, heightSpec);

            ret[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            ret[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

            // Returning the view to the recycler after measuring lets the later layout pass reuse
            // it.
            recycler.recycleView(view);
        } catch (Exception e) {
        }
    }
}
