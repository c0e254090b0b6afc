/*
 * Grid tab backed by BookAdapter, with its own empty-state icon. A click redraws the row through
 * the base class, then asks the host for action 24.
 */
package com.pelvorix.android.pop.app.filetransfer.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.adapter.BookAdapter;
import com.pelvorix.android.util.Logger;

public class BookFragment extends AbsSelectFileFragment {
    private static final String logTag = BookFragment.class.getSimpleName();

    @Override
    protected void initAdapter(@Nullable Bundle savedInstanceState, RefreshHandler handler) {
        // The adapter gets the base class's RefreshHandler so a refresh message reaches
        // onDataRefreshed.
        adapter = new BookAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(createLayoutManager());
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
        return R.drawable.book_empty_icon;
    }
}
