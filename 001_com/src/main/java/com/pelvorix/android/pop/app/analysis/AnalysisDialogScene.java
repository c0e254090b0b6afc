/*
 * Handles user actions on the free-space analysis dialog. After the base handling, a non-null
 * event whose action is not 2 opens the file explorer, saves the dialog's available size under a
 * settings key and logs a click. Releasing the scene logs a show event after the base release.
 */
package com.pelvorix.android.pop.app.analysis;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.DialogSceneHandler;
import app.core.SceneEvent;

public class AnalysisDialogScene extends DialogSceneHandler {
    public AnalysisDialogScene(Context context, InfoShowSceneDialog scene) {
        super(context, scene);
    }

    @Override
    public void handleAction(SceneEvent event) {
        super.handleAction(event);
        if (null == event) {
            return;
        }
        if (event.action == 2) {
            return;
        }
        // The cast expects the dialog to be an InfoAnalysisDialog, as AnalysisNotificationScene
        // builds it. Any other dialog type throws ClassCastException here.
        InfoAnalysisDialog analysisDialog = (InfoAnalysisDialog)(this.dialog);
        openFileExplorer();

        FeatureSettings.getInstance().putLong("sdcard_available_memory", analysisDialog.availableSize);
        AnalysisStatistics.logClickEvent();
    }


    private void openFileExplorer() {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        // An application context has no activity task, so the new-task flag is needed to start an
        // activity from it. An activity context only clears the activities above an existing
        // explorer.
        if (context instanceof FexApplication) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.setAction("com.pelvorix.android.pop.app.analysis.AnalysisSceneDialog");
        intent.putExtra("openFrom", "a_freespace_d");
        context.startActivity(intent);
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }


    @Override
    public void release() {
        super.release();
        AnalysisStatistics.logShowEvent();
    }
}
