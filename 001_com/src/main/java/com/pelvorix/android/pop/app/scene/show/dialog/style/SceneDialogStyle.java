/*
 * Contract for one dialog look: it names a layout, binds views in that layout and reports user
 * actions as SceneEvents through ActionListener.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.view.View;

import app.core.SceneEvent;

public interface SceneDialogStyle {
    /*
     * 绑定数据
     */
    void bindView(View view, ActionListener listener);

    int getLayoutId();

    interface ActionListener {
        void onAction(SceneEvent event);
    }

    /**
     * 数据可用
     */
    boolean isEnabled();

    void onDestroy();
}
