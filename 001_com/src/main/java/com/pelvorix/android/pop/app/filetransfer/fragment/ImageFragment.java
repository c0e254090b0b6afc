/*
 * Grid tab backed by ImageAdapter, with its own empty-state icon. A click redraws the row through
 * the base class, then asks the host for action 24.
 */
package com.pelvorix.android.pop.app.filetransfer.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.adapter.ImageAdapter;
import com.pelvorix.android.util.Logger;

public class ImageFragment extends AbsSelectFileFragment {
    private String logTag = "tag";

    @Override
    protected void initAdapter(@Nullable Bundle savedInstanceState, RefreshHandler handler) {
        adapter = new ImageAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The layout manager is set after the adapter here; the list lays out once both are
        // present.
        recyclerView.setLayoutManager(createLayoutManager());
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.debug(logTag, "ImageFragment onItem click");
        if (actionListener != null) {
            // Runs after the base redraws the clicked row, so the host sees the updated selection.
            actionListener.onActionRequested(24);
        }
    }

    @Override
    protected int getIconRes() {
        return R.drawable.image_empty_icon;
    }
}
