/*
 * LinearLayoutManager that catches certain runtime exceptions from focus search and child layout,
 * and turns off predictive item animations.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Swallows IndexOutOfBoundsException thrown by the superclass.
     */
    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // On failure it returns null, the same result as finding no view to move focus to.
        try {
            return super.onFocusSearchFailed(focused, direction, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swallows IndexOutOfBoundsException and NullPointerException thrown by the superclass.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the superclass throws, this layout pass ends with whatever children it had placed,
        // and the exception is only printed.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false stops RecyclerView from running the extra pre-layout pass that predictive
     * animations need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
