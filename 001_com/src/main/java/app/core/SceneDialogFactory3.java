package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.StyledSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.UnlockThemeDialogStyle;
import com.pelvorix.android.pop.app.unlock.UnlockDialogItem;

public class SceneDialogFactory3 {
    /**
     * Returns null when either argument is null; action type 0 gets the unlock-themed styled
     * dialog, and every other type goes to the shared SceneDialogFactory.
     */
    public static SceneDialog create(Context context, InfoShowSceneDialog data) {
        if (null == context || null == data) {
            return null;
        }
        if (data.sceneActionType == 0) {
            return new StyledSceneDialog(context, new UnlockDialogItem(context, data), new UnlockThemeDialogStyle(context, data));
        }
        return SceneDialogFactory.getInstance().createDialog(context, data);
    }
}
