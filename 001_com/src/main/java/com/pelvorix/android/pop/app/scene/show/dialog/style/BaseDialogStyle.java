/*
 * Base for dialog styles: keeps the context and scene dialog for subclasses, reports enabled only
 * when a dialog was given, and does nothing on destroy.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public abstract class BaseDialogStyle implements SceneDialogStyle {

    protected Context context;
    protected InfoShowSceneDialog dialog;

    public BaseDialogStyle(Context context, InfoShowSceneDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public boolean isEnabled() {
        return dialog != null;
    }

    @Override
    public void onDestroy() {

    }

}
