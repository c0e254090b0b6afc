/*
 * Provides the unlock-theme dialog style for style id 4 only; create returns null when the context
 * or dialog is null instead of building a style.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.UnlockThemeDialogStyle;

public class InfoShowDialogStyleFactory implements DialogStyleProvider {
    @Override
    public boolean supports(int style) {
        return style == 4;
    }

    @Override
    public BaseDialogStyle create(Context activity, InfoShowSceneDialog dialog) {
        if (activity == null || dialog == null)
            return null;
        return new UnlockThemeDialogStyle(activity, dialog);
    }
}
