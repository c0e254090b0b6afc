/*
 * Shows short or long toasts with a custom layout, and every overload ends in makeToast. Resource
 * ids are resolved to strings through the context. Overloads without a context use
 * AppContextHolder.getContext(), and the show variants always use the short duration.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class ToastUtils {
    public static void showLong(int resId) {
        showLong(AppContextHolder.getContext(), resId);
    }

    public static void showLong(@NonNull Context context, int resId) {
        showLong(context, context.getString(resId));
    }

    public static void showLong(@NonNull Context context, String text) {
        makeToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(String text) {
        showLong(AppContextHolder.getContext(), text);
    }

    public static void showShort(int resId) {
        showShort(AppContextHolder.getContext(), resId);
    }

    public static void showShort(@NonNull Context context, int resId) {
        showShort(context, context.getString(resId));
    }

    public static void showShort(@NonNull Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        showShort(resId);
    }

    public static void makeToast(Context context, String text, int duration) {
        // The layout is inflated with no parent, and its message view gets the text before
        // ToastCompat builds and shows the toast.
        View layout = LayoutInflater.from(context).inflate(ResourceIds.durec_toast_layout, null);
        ((TextView) layout.findViewById(ViewIds.durec_toast_msg)).setText(text);
        ToastCompat.create(context, layout, duration).show();
    }

    public static void show(String text) {
        showShort(AppContextHolder.getContext(), text);
    }

    public static void show(@NonNull Context context, int resId) {
        showShort(context, resId);
    }
}
