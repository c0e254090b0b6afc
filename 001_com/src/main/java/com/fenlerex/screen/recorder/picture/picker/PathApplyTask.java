/*
 * Runs on the UI thread with PathLoaderTask's result. It stops if the activity is closing, prefers
 * the intent-derived list over the cached one, and finishes on an empty list. In mode 1 it reads
 * the selection extras before opening the preview.
 */
package com.fenlerex.screen.recorder.picture.picker;

import java.util.List;

class PathApplyTask implements Runnable {

    final PathLoaderTask loader;

    final List paths;

    PathApplyTask(PathLoaderTask loader, List paths) {
        this.loader = loader;
        this.paths = paths;
    }

    @Override
    public void run() {
        if(loader.activity.isFinishing() ||
                loader.activity.isDestroyed()) {
            return;
        }
        List list = paths == null ? loader.paths : paths;
        if (list == null || list.isEmpty()) {
            loader.activity.finish();
            return;
        }

        if (loader.activity.mode == 1) {
            loader.activity.selectedPaths = loader.activity.getIntent().getStringArrayListExtra(
                    "paths");
            loader.activity.maxSelectCount =
                    loader.activity.getIntent().getIntExtra("maxCount", 0);
        }

        loader.activity.showPreviewFragment(list, loader.index);
    }
}
