/*
 * On start, copies a notification scene's type, action, available size and cut-down values into a
 * new dialog of style 3, fills its defaults and shows it. Stopping does nothing.
 */
package com.pelvorix.android.pop.app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

import app.core.SceneInfoHolder;
import app.core.SceneShowHelper;

public class AnalysisNotificationScene extends SceneInfoHolder {
    public AnalysisNotificationScene(Context context, InfoShowSceneNotification scene) {
        super(context,scene);
    }

    @Override
    public void onStart() {
        InfoAnalysisNotification scene = (InfoAnalysisNotification) this.scene;
        InfoAnalysisDialog analysisDialog = new InfoAnalysisDialog();

        analysisDialog.sceneType = scene.sceneType;
        analysisDialog.sceneActionType = scene.sceneActionType;
        analysisDialog.dialogStyle = 3;
        analysisDialog.availableSize = scene.availableSize;

        analysisDialog.cutDownPercent = scene.cutDownPercent;
        analysisDialog.cutDownSize = scene.cutDownSize;
        AnalysisDialogDefaults.fillDialogDefaults(analysisDialog);

        // Falls back to the application instance when no context was given, so showDialog never
        // gets a null context from here.
        SceneShowHelper.showDialog(context == null ? FexApplication.getInstance() : context, analysisDialog);
    }

    @Override
    public void onStop() {

    }
}
