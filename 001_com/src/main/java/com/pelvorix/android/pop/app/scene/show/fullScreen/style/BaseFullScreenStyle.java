/*
 * Base for full-screen styles: keeps the context and scene data for subclasses, counts as enabled
 * only when scene data exists, and does nothing on destroy.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen.style;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;

public abstract class BaseFullScreenStyle implements FullScreenStyle {

    protected Context context;
    protected InfoShowSceneFullScreen scene;

    public BaseFullScreenStyle(Context context, InfoShowSceneFullScreen scene) {
        this.context = context;
        this.scene = scene;
    }

    @Override
    public boolean isEnabled() {
        return scene != null;
    }

    @Override
    public void onDestroy() {

    }
}
