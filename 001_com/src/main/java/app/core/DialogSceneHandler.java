/*
 * Base scene dialog helper that keeps a context and an info dialog in protected fields. It reports
 * itself enabled only while a dialog is held, and its prepare, action and release hooks do
 * nothing.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public class DialogSceneHandler implements SceneDialogHelp {
    protected Context context;
    protected InfoShowSceneDialog dialog;

    public DialogSceneHandler(Context context, InfoShowSceneDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }


    @Override
    public boolean isEnabled() {
        return this.dialog != null;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void handleAction(SceneEvent event) {
    }

    @Override
    public void release() {
    }

}
