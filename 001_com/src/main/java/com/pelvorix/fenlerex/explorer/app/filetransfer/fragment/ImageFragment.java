/*
 * Image page: ImageAdapter in the base four-column grid with the media empty icon. Each click
 * redraws the row and then asks the host for action mode 24.
 */
package com.pelvorix.fenlerex.explorer.app.filetransfer.fragment;

import com.pelvorix.android.pop.R;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.fenlerex.explorer.app.filetransfer.adapter.ImageAdapter;
import com.pelvorix.fenlerex.util.Logger;

public class ImageFragment extends AbsSelectFileFragment {
    private String TAG="tag";
    @Override
    protected void setupAdapter(@Nullable Bundle savedInstanceState, FragmentHandler handler) {
        // The handler passed here is the one onActivityCreated created just before this call.
        adapter=new ImageAdapter(getActivity(),handler);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.log(TAG,"ImageFragment onItem click");
        if (listener!=null){
            // Skipped when the host activity does not implement SelectListener.
            listener.onActionRequested(24);
        }
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_defaut_media;
    }
}
