package com.pelvorix.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvorix.android.pop.FexApplication;

/**
 * Small view helpers: look-ups, visibility, tinting, and the storage usage line.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static <T extends View> T find(View parent, int id) {
        return findView(parent, id);
    }

    public static void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void setInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static String getString(int resId) {
        return FexApplication.getInstance().getString(resId);
    }

    /** A copy of the drawable tinted with the colour resource. */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, ContextCompat.getColorStateList(context, colorRes));
        return wrapped;
    }

    /** Shows "free / total" of the storage that holds path; nothing when it cannot be read. */
    public static void showStorageInfo(Activity activity, TextView textView, ImageView iconView, String path) {
        if (path == null) {
            return;
        }
        try {
            StatFs fs = new StatFs(path);
            textView.setText(Formatter.formatFileSize(activity, fs.getAvailableBytes()) + " / "
                    + Formatter.formatFileSize(activity, fs.getTotalBytes()));
            iconView.setVisibility(View.VISIBLE);
        } catch (IllegalArgumentException e) {
            // not a mounted file system
        }
    }

    public static void bindAnalysisInfo(Activity activity, TextView textView, ImageView iconView, String path) {
        showStorageInfo(activity, textView, iconView, path);
    }
}
