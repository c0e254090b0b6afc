package com.pelvorix.android.pop.app.diskusage;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.fs.util.FileUtils;

import app.core.CopySubTask;

/**
 * What a folder scan has counted so far: files, folders, size and the space they take on disk,
 * with a spinner while the scan runs.
 */
public class DiskUsageDialog extends AppDialog {
    private final TextView summary;
    private final ProgressBar spinner;

    public DiskUsageDialog(Context context, CopySubTask.Node progress) {
        super(context);
        setTitle(R.string.properties_disk_usage);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        summary = new TextView(context);
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        view.addView(summary);
        view.addView(spinner);
        setContentView(view);
        update(progress);
    }

    public void update(CopySubTask.Node progress) {
        summary.setText(mContext.getString(R.string.properties_disk_usage_summary, progress.visitCount, progress.listCount,
                FileUtils.formatSize(progress.totalLength), FileUtils.formatSize(progress.weightedSize)));
    }

    public void startProgress() {
        spinner.setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        spinner.setVisibility(View.GONE);
    }
}
