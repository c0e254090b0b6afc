/*
 * Full-screen style: checked by isEnabled, supplies its layout, binds views that report user
 * actions through the listener, and is torn down by onDestroy.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen.style;

import android.view.View;

import app.core.SceneEvent;

public interface FullScreenStyle {

    interface StyleActionListener {
        void onAction(SceneEvent sceneEvent);
    }

    boolean isEnabled();

    int getLayoutId();

    void bindView(View contentView, StyleActionListener listener);

    void onDestroy();
}
