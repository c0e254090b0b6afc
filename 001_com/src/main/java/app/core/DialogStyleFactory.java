/*
 * Supplies dialog styles for scene info dialogs: it claims only style number 3 and builds a
 * SceneDialogStyle03 bound to the given context and dialog.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle03;

public class DialogStyleFactory implements DialogStyleProvider {

    @Override
    public BaseDialogStyle create(Context context, InfoShowSceneDialog dialog) {

        // Returns null instead of a style when either argument is null.
        if (context == null || dialog == null) {
            return null;
        }
        return new SceneDialogStyle03(context, dialog);
    }

    @Override
    public boolean supports(int style) {
        return style == 3;
    }
}
