/*
 * RecyclerView whose measured height is capped at a maximum taken from the maxHeight XML
 * attribute, or from a default dimension resource when that attribute is missing or zero.
 * onMeasure rewrites the incoming height spec before handing it to RecyclerView.
 */
package com.fenlerex.screen.recorder.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DimenRes;
import app.core.DurecStyleable;

public class DuMaxHeightRecyclerView extends RecyclerView {
    private int maxHeight;

    public DuMaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuMaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, DurecStyleable.DuMaxHeightRecyclerView);
        maxHeight = typedArray.getDimensionPixelOffset(DurecStyleable.DuMaxHeightRecyclerView_maxHeight, 0);
        typedArray.recycle();
        // A zero attribute value is treated as unset; if the fallback dimension is also zero,
        // onMeasure applies no cap.
        if (maxHeight == 0) {
            maxHeight = context.getResources().getDimensionPixelOffset(DimenRes.durec_recycler_view_default_max_height);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightSpec);
            int mode = MeasureSpec.getMode(heightSpec);
            // Example with maxHeight 300: UNSPECIFIED becomes AT_MOST 300, and AT_MOST 500 becomes
            // AT_MOST 300. EXACTLY 200 stays EXACTLY 200, because the smaller of size and cap wins
            // while the mode is kept.
            switch (mode) {
                case MeasureSpec.UNSPECIFIED:
                    heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.AT_MOST:
                    heightSpec = MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY:
                    heightSpec = MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), MeasureSpec.EXACTLY);
                    break;
                default:
                    break;
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
