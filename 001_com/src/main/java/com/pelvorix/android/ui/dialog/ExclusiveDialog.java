/*
 * Keeps one static flag shared by every subclass instance: show sets it after displaying, while
 * dismiss or window detachment clears it, so a dialog is refused while another is up.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class ExclusiveDialog extends BaseDialog {

    protected abstract boolean isShowable();

    // Shared by all instances so that only one such dialog is shown at a time
    private static boolean anyShowing;

    public ExclusiveDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * A subclass whose isShowable returns true skips the shared-flag check and may show over
     * another dialog.
     */
    protected boolean canShow() {

        if (isShowable()) return true;

        return !anyShowing;

    }

    @Override
    public void dismiss() {
        super.dismiss();
        anyShowing = false;
    }

    @Override
    public void show() {
        if (canShow()) {
            super.show();
            anyShowing = true;

            onShown();
        }
    }

    protected void onShown() {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        anyShowing=false;
    }
}
