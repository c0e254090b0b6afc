/*
 * Caches the views of a group header row in the scan results and shows whether the group is
 * expanded as an arrow at the end of the title.
 */
package com.pelvorix.android.pop.app.cleaner.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.TripleStateCheckBox;

public class ScanResultGroupViewHolder extends RecyclerView.ViewHolder {


    public TextView titleView;
    public TextView subtitleView;
    public TripleStateCheckBox groupCheckBox;
    public View headerView;
    public View dividerView;

    public ScanResultGroupViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView)  findViewById(R.id.group_title);
        subtitleView = (TextView) findViewById(R.id.group_subtitle);
        dividerView = findViewById(R.id.check_container);
        groupCheckBox = (TripleStateCheckBox) findViewById(R.id.check_box);
        headerView = findViewById(R.id.root);
    }

    private View findViewById(int id) {
        return itemView.findViewById(id);
    }

    /**
     * An expanded group shows the down arrow and a collapsed one the up arrow. Bounds are set from
     * the drawable's minimum size because setCompoundDrawables, unlike its WithIntrinsicBounds
     * variant, draws with whatever bounds the drawable already has. The gap between title and
     * arrow comes from a dimension resource in pixels.
     */
    public void setExpanded(boolean expanded) {
        int drawableRes = expanded ? R.drawable.sub_header_arrow_down : R.drawable.sub_header_arrow_up;
        Drawable arrow = ThemeManager.getInstance().getDrawable(drawableRes);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        int padding = FexApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.cms_title_padding);
        titleView.setCompoundDrawablePadding(padding);
        titleView.setCompoundDrawables(null, null, arrow, null);
    }
}
