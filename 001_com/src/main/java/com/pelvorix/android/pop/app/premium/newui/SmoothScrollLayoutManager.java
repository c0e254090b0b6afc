/*
 * Linear layout manager whose smoothScrollToPosition runs a scroller at a fixed speed of 150 ms
 * per inch, whatever the screen density.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLayoutManager extends LinearLayoutManager {

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller=new LinearSmoothScroller(recyclerView.getContext()){
            /**
             * 此时milliseconds = 150f，意思是滑动1inch(25.4mm)用150ms
             */
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                float milliseconds = 150f;
                // Dividing by densityDpi gives milliseconds per pixel; at 480 dpi that is 0.3125
                // ms/px, so a 480 px scroll takes 150 ms.
                return milliseconds / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    protected SmoothScrollLayoutManager() {
        // A null context with LinearLayoutManager's one-argument constructor gives the default
        // vertical, non-reversed layout.
        super(null);
    }

}
