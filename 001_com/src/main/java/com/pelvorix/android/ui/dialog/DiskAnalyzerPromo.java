package com.pelvorix.android.ui.dialog;

import android.app.Activity;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * Leads from the storage analysis to the disk analyzer: the disk usage of the storage (du://).
 */
public class DiskAnalyzerPromo {

    public void openDiskAnalyzer(Activity activity) {
        if (activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).openPath("du://" + AppPaths.getStoragePath());
        }
    }
}
