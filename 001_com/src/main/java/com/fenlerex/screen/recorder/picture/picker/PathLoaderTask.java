/*
 * Background step of loading: resolves a path from the activity's intent Uri, possibly null, then
 * posts a PathApplyTask to the UI thread, keeping the cached paths and start index for it.
 */
package com.fenlerex.screen.recorder.picture.picker;

import app.core.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

class PathLoaderTask implements Runnable {

    final MediaPreviewActivity activity;

    final ArrayList paths;

    final int index;

    PathLoaderTask(MediaPreviewActivity pickerActivity,
                   ArrayList paths, int index) {
        activity = pickerActivity;
        this.paths = paths;
        this.index = index;
    }

    @Override
    public void run() {
        List list = null;
        list = activity.getIntentPaths();
        PathApplyTask applier = new PathApplyTask(this, list);
        ThreadHelper.runOnUiThread(applier);
    }
}
