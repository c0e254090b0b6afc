/*
 * A full-screen activity that reads an InfoShowSceneFullScreen from the launch intent and builds a
 * scene host for it with SceneControllerFactory. It then reports whether the scene was shown. If
 * the extra is missing, or the host is null or returns false from canShow, it reports "not shown"
 * and finishes at once. Otherwise it calls the host's onCreate and stays open. The host also
 * receives back-press and destroy callbacks, and pressing back starts a target intent before the
 * default back handling runs.
 */
package com.pelvorix.fenlerex.explorer.app.scene.show.fullScreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.pelvorix.fenlerex.explorer.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.fenlerex.explorer.esclasses.ESActivity;
import com.pelvorix.fenlerex.explorer.view.FileExplorerActivity;

import es.SceneControllerFactory;
import es.SceneReporter;

public class SceneFullScreenActivity extends ESActivity {

    /**
     * Set in initSceneController and cleared in onDestroy, so the null checks elsewhere cover both
     * the not-yet-built host and the torn-down one.
     */
    private SceneHost sceneController;

    private InfoShowSceneFullScreen fullScreenScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window before the scene host builds anything.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent() != null) {
            // Stays null when the extra is absent, which the next check turns into an immediate
            // "not shown" report and finish.
            fullScreenScene = (InfoShowSceneFullScreen) getIntent().getSerializableExtra("scene_full_screen");
        }
        if (fullScreenScene == null) {
            recordSceneAndFinish(false);
            return;
        }
        initSceneController();

        // Only a host that exists and approves through canShow gets onCreate. The report then goes
        // out with true, and because recordSceneAndFinish finishes only on false, the activity
        // stays on screen.
        if (sceneController != null && sceneController.canShow()) {
            sceneController.onCreate();
            recordSceneAndFinish(true);
            onSceneSkipped();
        } else {
            recordSceneAndFinish(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initSceneController() {
        sceneController = SceneControllerFactory.create(this, fullScreenScene);
    }

    private void onSceneSkipped() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sceneController != null) {
            sceneController.onDestroy();
            sceneController = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getIntent().putExtra("scene_dialog", fullScreenScene);
    }

    @Override
    public void finish() {
        // Zero enter and exit animations make the activity disappear with no transition; any
        // exception from this call is printed and ignored.
        super.finish();
        try {
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the outcome with the scene's type and action type. Passing false also finishes, so
     * each failure path in onCreate ends with this single call.
     */
    protected void recordSceneAndFinish(boolean showInActivity) {
        if (fullScreenScene != null) {
            SceneReporter.getInstance().reportShow(fullScreenScene.sceneType, fullScreenScene.sceneActionType, showInActivity);
        }
        if (!showInActivity) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (sceneController != null) {
            sceneController.onBackPressed();
        }
        // Reported whether or not a host was built, after the host has handled the back press.
        SceneReporterEx.reportBackPressed(fullScreenScene.style, fullScreenScene.feature);
        returnToTarget();
        super.onBackPressed();
    }

    /**
     * Uses the "target_intent" extra only when it really is an Intent. In every other case,
     * including a missing launch intent, it opens FileExplorerActivity with "splash" set to
     * "show_app".
     */
    public void returnToTarget() {
        Intent targetIntent = null;
        if (getIntent() != null) {
            Parcelable intent = getIntent().getParcelableExtra("target_intent");
            if (intent instanceof Intent) {
                targetIntent = (Intent) intent;
            } else {
                targetIntent = new Intent(this, FileExplorerActivity.class);

                targetIntent.putExtra("splash", "show_app");
            }
        } else {
            targetIntent = new Intent(this, FileExplorerActivity.class);

            targetIntent.putExtra("splash", "show_app");
        }
        startActivity(targetIntent);
    }
}
