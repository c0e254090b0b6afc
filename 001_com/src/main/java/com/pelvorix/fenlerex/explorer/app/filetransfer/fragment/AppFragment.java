/*
 * App page: AppSelectAdapter in the base four-column grid with the app empty icon. Each item click
 * redraws the row through the base class and then asks the host for action mode 24.
 */
package com.pelvorix.fenlerex.explorer.app.filetransfer.fragment;

import com.pelvorix.android.pop.R;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.fenlerex.explorer.app.filetransfer.adapter.AppSelectAdapter;
import com.pelvorix.fenlerex.util.Logger;

public class AppFragment extends AbsSelectFileFragment {
    private final static String TAG=AppFragment.class.getSimpleName();


    @Override
    protected void setupAdapter(@Nullable Bundle savedInstanceState, FragmentHandler handler) {
        // The layout manager is attached before the adapter; recyclerView is already bound because
        // onActivityCreated binds views first.
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new AppSelectAdapter(getActivity(), handler);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.log(TAG,"AppFragment onItem click");
        if (listener!=null){
            // Sent on every click, whether the item was selected or deselected.
            listener.onActionRequested(24);
        }
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_default_app;
    }
}
