package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's plain dialogs, which set their own content; remembers whether it was
 * dismissed.
 */
public class BaseDialog extends Dialog {

    private boolean dismissed;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        dismissed = false;
        super.show();
    }

    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }
}
