/*
 * Book page: BookAdapter in the base four-column grid with the book empty icon. Each item click
 * redraws the row and then asks the host for action mode 24.
 */
package com.pelvorix.fenlerex.explorer.app.filetransfer.fragment;

import com.pelvorix.android.pop.R;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.fenlerex.explorer.app.filetransfer.adapter.BookAdapter;
import com.pelvorix.fenlerex.util.Logger;

public class BookFragment extends AbsSelectFileFragment{
    private final static String TAG=BookFragment.class.getSimpleName();
    @Override
    protected void setupAdapter(@Nullable Bundle savedInstanceState, FragmentHandler handler) {
        // The adapter gets the fragment's handler, so its message 0 runs refreshContent here.
        adapter=new BookAdapter(getActivity(),handler);
        adapter.setItemClickListener(this);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.log(TAG,"AppFragment onItem click");
        if (listener!=null){
            // Sent on every click when a host listener exists.
            listener.onActionRequested(24);
        }
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_defaut_book;
    }
}
