/*
 * Hosts a full-screen scene: onCreate reads the scene data from the intent, builds a controller
 * through the factory and, if it is ready, lets it build the screen. Each outcome is reported to
 * SceneManager listeners, and a failed outcome also finishes the activity at once. A back press
 * lets the controller react, logs the back event, starts the target intent and then finishes. The
 * controller is destroyed along with the activity.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.FullScreenControllerFactory;
import app.core.SceneManager;

public class SceneFullScreenActivity extends ESActivity {

    private FullScreenSceneController controller;
    private InfoShowSceneFullScreen sceneData;

    private void initController() {
        controller = FullScreenControllerFactory.create(this, sceneData);
    }

    @Override
    public void finish() {
        // Passing 0 and 0 removes the close animation; any exception from it is printed, not
        // thrown.
        super.finish();
        try {
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are skipped when sceneData is null; e.g. a missing extra gives no notification and
     * the activity just finishes.
     */
    protected void onSceneResult(boolean result) {
        if (sceneData != null) {
            SceneManager.getInstance().notifyListeners(sceneData.sceneType, sceneData.sceneActionType, result);
        }
        if (!result) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent() != null) {
            sceneData = (InfoShowSceneFullScreen) getIntent().getSerializableExtra("scene_full_screen");
        }

        if (sceneData == null) {
            // 无场景
            onSceneResult(false);
            return;
        }

        initController();
        // A null controller, or one that is not ready, is handled the same way as missing data.
        if (controller == null || !controller.isReady()) {
            onSceneResult(false);
            return;
        }
        controller.onCreate();
        onSceneResult(true);

        onReady();
    }

    private void onReady() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Uses the target_intent extra when it is an Intent; otherwise, or with no intent at all,
     * opens FileExplorerActivity with splash set to show_app.
     */
    public void launchTarget() {
        Intent intent = getIntent();
        Intent targetIntent = null;
        if (intent != null) {
            Parcelable parcelable = intent.getParcelableExtra("target_intent");
            if (parcelable instanceof Intent) {
                targetIntent = (Intent) parcelable;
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getIntent().putExtra("scene_dialog", sceneData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
    }

    /**
     * Order matters: the controller and the logger see the back press and the target is started
     * before the super call finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (controller != null) {
            controller.onBack();
        }
        SceneFullScreenLogger.logBack(sceneData.style, sceneData.feature);
        launchTarget();
        super.onBackPressed();
    }
}
