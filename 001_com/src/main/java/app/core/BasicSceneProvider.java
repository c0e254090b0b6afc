package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.analysis.AnalysisDialogScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * Makes the storage-analysis (free space) dialog scene. Its action types pair like the others
 * (3 and 103), beside the guide (2, 102) and the unlock (1, 7, 8 and 101, 107, 108) types.
 */
public class BasicSceneProvider implements DialogSceneFactory {
    @Override
    public boolean supports(int sceneActionType) {
        return sceneActionType == 103 || sceneActionType == 3;
    }

    @Override
    public SceneDialogHelp create(Context context, InfoShowSceneDialog dialog) {
        if (context == null || dialog == null) {
            return null;
        }
        return new AnalysisDialogScene(context, dialog);
    }
}
