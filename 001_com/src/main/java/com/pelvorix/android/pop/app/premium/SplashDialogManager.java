/*
 * Lazily created singleton that reacts to theme callbacks. It dismisses its dialog when the
 * reusable state is reported, and it passes finish and status changes on to ThemeUiHelper.
 */
package com.pelvorix.android.pop.app.premium;

import android.app.Dialog;
import android.content.Context;

import app.core.ThemeUiHelper;
import app.core.ThemeListener;

public class SplashDialogManager implements ThemeListener {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static SplashDialogManager INSTANCE = new SplashDialogManager();
    }

    public static SplashDialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Dialog dialog = null;

    public void show(Context context, String from) {
    }

    @Override
    public void onBusyChanged(boolean isReusable) {
        if (isReusable && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onFinish() {
        ThemeUiHelper.onFinish(this);
    }

    @Override
    public void onStatusChanged(boolean isReusable, boolean animation) {
        ThemeUiHelper.notifyStatusChanged(this, isReusable, animation);
    }

    private SplashDialogManager() {

    }
}
