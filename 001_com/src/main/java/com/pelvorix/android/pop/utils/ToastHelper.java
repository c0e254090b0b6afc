/*
 * Static helpers that show short or long toasts from a string resource or from text, ignoring
 * failures, and that run work on an activity's UI thread.
 */
package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;

public class ToastHelper {

    public static void showToast(Context context, int resId) {
        // The resource id is resolved here, outside the try, so an invalid id throws to the caller
        // instead of being ignored.
        showToast(context, context.getText(resId));
    }

    public static void showToast(Context context, CharSequence cs) {
        try {
            ToastUtils.show(context, cs, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            // failures while showing a toast are ignored
        }
    }

    public static void runOnMainThread(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public static void showLongToast(final Context context, int resId) {
        showLongToast(context, context.getText(resId));
    }

    public static void showLongToast(final Context context, final CharSequence cs) {
        try {
            // The long toast is posted to the main thread, so this catch covers only the posting;
            // an exception thrown later inside run is not caught here.
            CommonUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, cs, Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            // failures while posting the toast are ignored
        }
    }

}
