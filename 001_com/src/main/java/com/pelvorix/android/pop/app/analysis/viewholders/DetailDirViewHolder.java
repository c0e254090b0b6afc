package com.pelvorix.android.pop.app.analysis.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.pop.app.analysis.fragments.AnalysisDirListFragment;

/**
 * Row of the folder analysis: a file or folder with its size and a bar of its share of the
 * analysed storage; the action button starts selecting.
 */
public class DetailDirViewHolder extends DetailFileViewHolder {
    private ProgressBar shareBar;

    public DetailDirViewHolder(View itemView, String sortMode) {
        super(itemView, sortMode);
    }

    @Override
    public void findViews() {
        super.findViews();
        shareBar = itemView.findViewById(R.id.progressbar);
        actionButton = itemView.findViewById(R.id.more);
    }

    @Override
    public void bind(AbsAnalysisResultDetailFrament.PermissionItem uif, boolean mode) {
        super.bind(uif, mode);
        long total = uif instanceof AnalysisDirListFragment.FileItem ? ((AnalysisDirListFragment.FileItem) uif).totalSize : 0;
        long size = Math.max(0, uif.file.length());
        shareBar.setMax(1000);
        shareBar.setProgress(total <= 0 ? 0 : (int) (size * 1000 / total));
    }
}
