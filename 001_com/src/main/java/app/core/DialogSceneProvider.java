/*
 * Factory that accepts scene types 102 and 2 and builds a GuideDialogScene from an
 * InfoShowSceneDialog.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public class DialogSceneProvider implements DialogSceneFactory {
    @Override
    public boolean supports(int type) {
        return type == 102 || type == 2;
    }

    @Override
    public SceneDialogHelp create(Context context, InfoShowSceneDialog infoShowSceneDialog) {
        if (context == null || infoShowSceneDialog == null) {
            return null;
        }
        return new GuideDialogScene(context, infoShowSceneDialog);
    }
}
