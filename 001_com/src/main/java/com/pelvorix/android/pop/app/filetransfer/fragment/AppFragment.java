/*
 * Grid tab backed by AppSelectAdapter, with its own empty-state icon. A click redraws the row
 * through the base class, then asks the host for action 24.
 */
package com.pelvorix.android.pop.app.filetransfer.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.adapter.AppSelectAdapter;
import com.pelvorix.android.util.Logger;

public class AppFragment extends AbsSelectFileFragment {
    private static final String logTag = AppFragment.class.getSimpleName();

    @Override
    protected void initAdapter(@Nullable Bundle savedInstanceState, RefreshHandler handler) {
        // The grid layout manager is set before the adapter, so the list has a layout when it
        // first binds.
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new AppSelectAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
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
        return R.drawable.app_empty_icon;
    }
}
