/*
 * Gives dialog helpers one host context, a dialog builder bound to it, and a shared setup in which
 * back cancels a dialog but a touch outside it does not.
 */
package app.core;

import android.content.Context;

import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.editor.v2.ui.JeEditorActivity;

public abstract class BaseDialogHelper {

    protected final Context hostContext;

    public BaseDialogHelper(Context ctx) {
        hostContext = ctx;
    }

    protected CustomDialog.CustomDialogBuilder createDialogBuilder() {
        return new CustomDialog.CustomDialogBuilder(hostContext);
    }

    /**
     * The cast assumes the host context is a JeEditorActivity; any other context throws
     * ClassCastException.
     */
    protected JeEditorActivity getEditorActivity() {
        return (JeEditorActivity) hostContext;
    }

    protected void configureDialog(CustomDialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
    }
}
