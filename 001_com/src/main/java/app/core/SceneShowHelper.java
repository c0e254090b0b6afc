/*
 * Shows a scene either as a dialog activity or as a notification. showDialog starts
 * SceneDialogActivity with the scene as the "scene_dialog" extra and swallows any failure to start
 * it; showNotification asks the scene factory for a presenter and refreshes it, or, when none is
 * produced, reports failure to the scene manager's listeners.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.util.Logger;

public class SceneShowHelper {

    public static void showDialog(Context context, final InfoShowSceneDialog scene) {
        if (scene == null) {
            return;
        }

        Logger.d("========show dialog " + context);

        try {
            Intent intent = new Intent(context, SceneDialogActivity.class);
            intent.putExtra("scene_dialog", scene);

            // Starting an activity from the application rather than from an activity needs a new
            // task; CLEAR_TASK also clears any existing task for it.
            if (context instanceof FexApplication) {
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNotification(
            Context context,
            InfoShowSceneNotification scene
    ) {
        if (scene == null) {
            return;
        }

        Logger.d("========show notification");

        // The application instance is used here, not the context argument.
        NotificationPresenter sceneInfo = SceneFactory.getInstance()
                .createScene(FexApplication.getInstance(), scene);

        if (sceneInfo == null) {
            SceneManager.getInstance().notifyListeners(
                    scene.sceneType,
                    scene.sceneActionType,
                    false
            );
        } else {
            sceneInfo.refresh();
        }
    }
}
