package com.pelvorix.android.ui.fastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thumb at the list's right edge that follows the scroll position; dragging it scrolls the list.
 * It shows while the list scrolls.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View thumb;
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            float fraction = range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range;
            thumb.setTranslationY(fraction * (getHeight() - thumb.getHeight()));
            if (dy != 0) {
                setVisibility(VISIBLE);
            }
        }
    };

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new View(context);
        thumb.setBackgroundColor(Color.GRAY);
        int w = (int) (6 * context.getResources().getDisplayMetrics().density);
        addView(thumb, new LayoutParams(w, w * 8, android.view.Gravity.END));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        float fraction = Math.max(0, Math.min(1, event.getY() / getHeight()));
        int count = recyclerView.getAdapter().getItemCount();
        recyclerView.scrollToPosition((int) (fraction * Math.max(0, count - 1)));
        return true;
    }
}
