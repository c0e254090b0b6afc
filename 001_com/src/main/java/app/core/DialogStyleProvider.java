package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseDialogStyle;

/**
 * Makes the style of a dialog for the dialog styles it supports.
 */
public interface DialogStyleProvider {
    boolean supports(int dialogStyle);

    BaseDialogStyle create(Context context, InfoShowSceneDialog dialog);
}
