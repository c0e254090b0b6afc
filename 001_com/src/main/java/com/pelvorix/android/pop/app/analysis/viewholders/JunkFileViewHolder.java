/*
 * Restyles an analysis list row by switching its background, count text colour and icon between
 * two fixed sets of resources: one set for results flagged as system, the other for everything
 * else.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import app.core.AnalysisResult;

public class JunkFileViewHolder extends AnalysisViewHolder {
    public TextView titleText;
    public TextView sizeText;
    private LinearLayout rootLayout;
    private TextView countText;
    private ImageView iconView;

    /**
     * Looks up the row's views once so that bind only has to restyle them; bind itself never sets
     * titleText or sizeText.
     */
    public JunkFileViewHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.title);
        sizeText = itemView.findViewById(R.id.size);
        rootLayout = itemView.findViewById(R.id.item_root);
        countText = itemView.findViewById(R.id.count);
        iconView = itemView.findViewById(R.id.icon);
    }

    @Override
    public void bind(AnalysisResult item, Context context) {
        // A null item takes the non-system branch, so bind never dereferences a missing result.
        if (item == null || !item.isSystem()) {
            rootLayout.setBackgroundResource(2131100502);
            countText.setTextColor(context.getResources().getColor(2131099743));
            iconView.setImageResource(2131230919);
        } else {
            rootLayout.setBackgroundResource(2131230834);
            countText.setTextColor(context.getResources().getColor(2131100504));
            iconView.setImageResource(2131231838);
        }
    }
}
