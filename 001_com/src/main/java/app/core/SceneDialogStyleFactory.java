/*
 * Produces a SceneDialogStyle02 style and supports scene 2 only. create returns null when the
 * context or the dialog is null, so callers must check its result.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle02;

public class SceneDialogStyleFactory implements DialogStyleProvider {

    @Override
    public BaseDialogStyle create(Context context, InfoShowSceneDialog dialog) {
        if (context != null && dialog != null) {
            return new SceneDialogStyle02(context, dialog);
        } else {
            return null;
        }
    }

    @Override
    public boolean supports(int scene) {
        // 只支持样式 2
        return scene == 2;
    }
}
