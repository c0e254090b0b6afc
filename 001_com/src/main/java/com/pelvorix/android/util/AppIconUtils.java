/*
 * Turns an installed package's icon into a Bitmap, or returns null when that fails. On API 26 and
 * up the icon Drawable is handed to DrawableUtils.toBitmap. Below that the icon must already be a
 * BitmapDrawable, and its bitmap is returned directly.
 */
package com.pelvorix.android.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class AppIconUtils {
    public static Bitmap drawableToBitmap(Drawable drawable){
        return DrawableUtils.toBitmap(drawable);
    }

    @Nullable
    public static Bitmap getAppIconBitmap(PackageManager pm, String pkgName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getAppIconBitmapSafe(pm, pkgName);
        } else {
            Bitmap bitmap = null;
            try {
                // A missing package or an icon that is not a BitmapDrawable (ClassCastException)
                // is swallowed, and null is returned.
                bitmap = ((BitmapDrawable) pm.getApplicationIcon(pkgName)).getBitmap();
            } catch (Exception e) {
            }
            return bitmap;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static Bitmap getAppIconBitmapSafe(PackageManager pm, String pkgName) {
        Drawable applicationIcon = null;
        try {
            applicationIcon = pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // When the package is missing, this passes null on to DrawableUtils.toBitmap.
        return drawableToBitmap(applicationIcon);
    }
}
