/*
 * Holds a home-page card built around an ExpandableLayout that shows a list of views supplied by
 * the caller, with a divider below it. The constructor and bind both pass the list to updateViews,
 * which hands it to the layout and shows or hides the divider. scheduleExpand later expands the
 * layout once the list has more than two views.
 */
package com.pelvorix.android.ui.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.topclassify.ExpandableLayout;

import java.util.List;

public class MediaViewHolder extends HomeViewHolder {
    ExpandableLayout expandableLayout;
    View divider;
    private List<View> views;

    public MediaViewHolder(ViewGroup parent, List<View> views) {
        super(parent, R.layout.layout_home_media);
        updateViews(views);
    }

    /**
     * A null or empty list hides the divider and zeroes both margins. Otherwise the divider is
     * shown, with 5dp below the layout and 12dp above the divider. The casts require those layout
     * params types from the inflated layout.
     */
    private void updateViews(List<View> views) {
        this.views = views;
        expandableLayout.setShowViews(views);
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) expandableLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams dividerLayoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        if (views == null || views.size() == 0) {
            divider.setVisibility(View.GONE);
            layoutParam.bottomMargin = 0;
            dividerLayoutParams.topMargin = 0;
        } else {
            divider.setVisibility(View.VISIBLE);
            layoutParam.bottomMargin = ScreenUtils.dpToPx(5f);
            dividerLayoutParams.topMargin = ScreenUtils.dpToPx(12f);
        }
    }

    @Override
    protected void initView(View itemView) {
        expandableLayout = itemView.findViewById(R.id.sort_grid_expandable_layout);
        divider = itemView.findViewById(R.id.layout_divider);
    }

    public void bind(Object data) {
        List<View> views = (List<View>) data;
        updateViews(views);
    }

    /**
     * Waits 100 ms and reads the views field at run time, so the list from the latest bind decides
     * whether to expand.
     */
    public void scheduleExpand() {
        expandableLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (views != null && views.size() > 2) {
                            expandableLayout.expand();
                        }
                    }
                }, 100);
    }
}
