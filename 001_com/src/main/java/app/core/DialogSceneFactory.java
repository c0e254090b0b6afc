package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * Makes the scene of a dialog for the action types it supports.
 */
public interface DialogSceneFactory {
    boolean supports(int sceneActionType);

    SceneDialogHelp create(Context context, InfoShowSceneDialog dialog);
}
