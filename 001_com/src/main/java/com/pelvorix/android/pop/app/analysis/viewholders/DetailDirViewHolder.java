package com.pelvorix.android.pop.app.analysis.viewholders;

import android.view.View;

import com.pelvorix.android.pop.R;

/**
 * Row of the folder analysis: a file or folder with its size; its action button starts selecting.
 */
public class DetailDirViewHolder extends DetailFileViewHolder {

    public DetailDirViewHolder(View itemView, String sortMode) {
        super(itemView, sortMode);
    }

    @Override
    public void findViews() {
        super.findViews();
        actionButton = itemView.findViewById(R.id.more);
    }
}
