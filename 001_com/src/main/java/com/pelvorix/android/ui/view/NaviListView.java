package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list of the navigation panel and the bookmark dialog.
 */
public class NaviListView extends ExpandableListView {

    public NaviListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes every open group. */
    public void collapseGroups() {
        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
            collapseGroup(i);
        }
        onGroupsChanged();
    }

    /** Lays the rows out again after groups were opened or closed. */
    public void onGroupsChanged() {
        invalidateViews();
        requestLayout();
    }
}
