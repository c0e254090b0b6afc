package com.pelvorix.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A view pager for an {@link InfinitePagerAdapter}: it starts in the middle of the repeated pages,
 * so it can be swiped both ways, and moves on one page at a time.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            int realCount = ((InfinitePagerAdapter) adapter).getRealCount();
            setCurrentItem(realCount * (InfinitePagerAdapter.LOOPS / 2), false);
        }
    }

    /** Moves on to the next page; from the last of the repeated pages it goes back to the middle. */
    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            setAdapter(adapter);
        } else {
            setCurrentItem(next, true);
        }
    }
}
