package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * The scene behind a scene notification: its scene data, the request code its notification is
 * posted under (one notification per action type unless a subclass fixes one), and what a click
 * (onStart) and a shown notification (onStop) do.
 */
public abstract class SceneInfoHolder {
    protected Context context;
    protected InfoShowSceneNotification scene;
    protected int requestCode;

    public SceneInfoHolder(Context context, InfoShowSceneNotification scene) {
        this.context = context;
        this.scene = scene;
        this.requestCode = scene == null ? 0 : scene.sceneActionType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getSceneType() {
        return scene == null ? 0 : scene.sceneType;
    }

    public int getActionType() {
        return scene == null ? 0 : scene.sceneActionType;
    }

    public boolean hasScene() {
        return scene != null;
    }

    public abstract void onStart();

    public abstract void onStop();
}
