package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The left drawer's list of navigation groups and their entries.
 */
public class NaviListView extends ExpandableListView {

    public NaviListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws the rows after groups were expanded or collapsed. */
    public void onGroupsChanged() {
        invalidateViews();
    }
}
