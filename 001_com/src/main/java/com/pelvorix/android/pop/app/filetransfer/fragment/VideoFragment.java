/*
 * Single-column list tab backed by VideoAdapter, with its own empty-state icon and a thin themed
 * line between rows. A click redraws the row through the base class, then asks the host for action
 * 24.
 */
package com.pelvorix.android.pop.app.filetransfer.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.adapter.VideoAdapter;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.ui.recycler.DividerDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.Logger;

public class VideoFragment extends AbsSelectFileFragment {
    private String logTag = "tag";

    @Override
    protected void initAdapter(@Nullable Bundle savedInstanceState, RefreshHandler handler) {
        adapter = new VideoAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // A linear layout manager replaces the base grid, so videos appear one per row.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        initDivider();
    }

    /**
     * Adds a divider one unit high in the theme's line colour. Each call adds another decoration,
     * and here it is called once from initAdapter.
     */
    protected void initDivider() {
        DividerDecoration dividerDecoration = new DividerDecoration(getActivity());
        dividerDecoration.setDividerHeight(1);
        dividerDecoration.setDividerColor(ThemeManager.getInstance().getColor(R.color.line_color1));
        recyclerView.addItemDecoration(dividerDecoration);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);

        Logger.debug(logTag, "AppFragment onItem click");
        if (actionListener != null) {
            // Runs after the base redraws the clicked row, so the host sees the updated selection.
            actionListener.onActionRequested(24);
        }
    }

    @Override
    protected int getIconRes() {
        return R.drawable.video_empty_icon;
    }
}
