package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Overloads without a context use AppContextHolder. Overloads taking a resource id resolve the
 * string through the context first.
 */
public class ToastUtils {
    public static void showLong(int resId) {
        showLong(AppContextHolder.getContext(), resId);
    }

    public static void showLong(@NonNull Context context, int resId) {
        showLong(context, context.getString(resId));
    }

    public static void showLong(@NonNull Context context, String str) {
        // Durations 1 and 0 match the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
        makeToast(context, str, 1);
    }

    public static void showLong(String str) {
        showLong(AppContextHolder.getContext(), str);
    }

    public static void showShort(int resId) {
        showShort(AppContextHolder.getContext(), resId);
    }

    public static void showShort(@NonNull Context context, int resId) {
        showShort(context, context.getString(resId));
    }

    public static void showShort(@NonNull Context context, String str) {
        makeToast(context, str, 0);
    }

    public static void show(int resId) {
        showShort(resId);
    }

    public static void makeToast(Context context, String str, int duration) {
        // Inflating with a null parent means the layout params of the layout's root view are not
        // applied.
        View inflate = LayoutInflater.from(context).inflate(ResourceIds.durec_toast_layout, null);
        ((TextView) inflate.findViewById(ViewIds.durec_toast_msg)).setText(str);
        ToastCompat.create(context, inflate, duration).show();
    }

    public static void show(String str) {
        showShort(AppContextHolder.getContext(), str);
    }

    public static void show(@NonNull Context context, int resId) {
        showShort(context, resId);
    }
}
