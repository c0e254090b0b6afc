package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle01;

/**
 * Makes dialog style 1.
 */
public class SceneDialogStyle01Factory implements DialogStyleProvider {
    @Override
    public boolean supports(int dialogStyle) {
        return dialogStyle == 1;
    }

    @Override
    public BaseDialogStyle create(Context context, InfoShowSceneDialog dialog) {
        if (context == null || dialog == null) {
            return null;
        }
        return new SceneDialogStyle01(context, dialog);
    }
}
