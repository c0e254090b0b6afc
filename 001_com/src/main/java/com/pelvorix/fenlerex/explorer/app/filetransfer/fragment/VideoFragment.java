/*
 * Video page: VideoAdapter in a single-column list with themed dividers instead of the base grid.
 * The video empty icon is used, and each item click redraws the row through the base class before
 * asking the host for action mode 24.
 */
package com.pelvorix.fenlerex.explorer.app.filetransfer.fragment;

import com.pelvorix.android.pop.R;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.fenlerex.explorer.app.filetransfer.adapter.VideoAdapter;
import com.pelvorix.fenlerex.explorer.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.fenlerex.ui.recycler.DividerDecoration;
import com.pelvorix.fenlerex.ui.theme.ThemeManager;
import com.pelvorix.fenlerex.util.Logger;

public class VideoFragment extends AbsSelectFileFragment {
    private String TAG="tag";

    @Override
    protected void setupAdapter(@Nullable Bundle savedInstanceState, FragmentHandler handler) {
        adapter=new VideoAdapter(getActivity(),handler);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The linear list replaces the base four-column grid.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        addDivider();
    }
    /**
     * Adds a divider of size 1 in the theme's divider colour. Decorations accumulate, so this must
     * run only once per list, as it does from setupAdapter.
     */
    protected void addDivider() {
        DividerDecoration divider = new DividerDecoration(getActivity());
        divider.setDividerSize(1);
        divider.setDividerColor(ThemeManager.getInstance().getColor(R.color.divider_color));
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.log(TAG,"AppFragment onItem click");
        if (listener!=null){
            // Sent on every click whenever the host implements SelectListener.
            listener.onActionRequested(24);
        }
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_defaut_video;
    }
}
