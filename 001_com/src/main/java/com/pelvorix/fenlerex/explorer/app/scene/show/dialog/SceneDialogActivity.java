/*
 * Hosts one scene dialog in an activity: onCreate reads an InfoShowSceneDialog from the
 * "scene_dialog" extra, checks that AppHandler is available and that DialogLock allows a dialog,
 * then has SceneDialogFactory build a presenter. Each outcome is reported through SceneReporter,
 * and a failed outcome also closes the activity. A shown dialog stays up until it is dismissed,
 * and onDestroy tears the presenter down.
 */
package com.pelvorix.fenlerex.explorer.app.scene.show.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.fenlerex.explorer.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.fenlerex.explorer.app.unlock.DialogLock;
import com.pelvorix.fenlerex.explorer.app.unlock.SceneFailureReporter;
import com.pelvorix.fenlerex.explorer.esclasses.ESActivity;
import com.pelvorix.fenlerex.explorer.utils.WindowHelper;
import com.pelvorix.fenlerex.util.Logger;
import com.pelvorix.fenlerex.util.AppHandler;

import es.SceneDialogFactory;
import es.SceneReporter;

public class SceneDialogActivity extends ESActivity {

    private SceneDialogPresenter sceneDialog;
    private InfoShowSceneDialog scene;

    private void createDialog() {
        sceneDialog = SceneDialogFactory.create(this, scene);
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Passing 0, 0 turns off the exit animation when the activity closes; any exception
            // here is only printed.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports only when a scene was loaded; a failure also finishes the activity, while success
     * leaves it open for the dialog.
     */
    protected void reportResult(boolean success) {
        if (scene != null) {
            SceneReporter.getInstance().report(scene.sceneType, scene.sceneActionType, success);
            if (!success) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.setupWindow(this);
        if (getIntent() != null) {
            scene = (InfoShowSceneDialog) getIntent().getSerializableExtra("scene_dialog");
        }

        // Without a scene there are no type numbers to report, so the activity just closes.
        if (scene == null) {
            finish();
            return;
        }

        if (!AppHandler.isAvailable(this)) {
            Logger.d("========Context为空");
            // Each early exit reports its own failure code first, then the general failure result,
            // which finishes the activity.
            SceneFailureReporter.report(scene.sceneType, scene.sceneActionType, 8);
            reportResult(false);
            return;
        }

        if (!DialogLock.getInstance().canShow()) {
            Logger.d("========重复弹窗");
            // 填入打不开弹窗的错误数据
            SceneFailureReporter.report(scene.sceneType, scene.sceneActionType, 20);
            reportResult(false);
            return;
        }

        createDialog();
        // The factory may return null, and a built presenter can still decline through canShow;
        // both cases report failure.
        if (sceneDialog != null && sceneDialog.canShow()) {
            sceneDialog.onCreate();
            // Dismissal frees the lock and closes the activity.
            sceneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DialogLock.getInstance().release();
                    finish();
                }
            });

            sceneDialog.show();
            // Success is reported right after show, before any user action.
            reportResult(true);
            onDialogShown();
        } else {
            reportResult(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sceneDialog != null) {
            sceneDialog.onDestroy();
            sceneDialog = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Intent intent = getIntent();
        // Writes the current scene back into the intent under the same key that onCreate reads.
        intent.putExtra("scene_dialog", scene);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void onDialogShown() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
