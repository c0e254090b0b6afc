package com.pelvorix.android.pop.app.scene.show.dialog;

import android.content.DialogInterface;

/**
 * Contract between SceneDialogActivity and a concrete dialog. The call order is canShow, onCreate,
 * setDismissListener, showDialog, onDestroy.
 */
public interface SceneDialog {
    /*
     * 数据可用
     */
    boolean canShow();

    /**
     * Binds the content view. It must run before showDialog.
     */
    void onCreate();

    void onDestroy();

    void setDismissListener(DialogInterface.OnDismissListener listener);

    void showDialog();
}
