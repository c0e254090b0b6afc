/*
 * Static helpers used by the message-box share code: writing a bitmap to a file in a given
 * compression format, checking that external storage is mounted and writable, and checking whether
 * a package is installed. Each method reports failure by returning early or returning false, never
 * by throwing.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvorix.fs.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    public static void saveBitmapToFile(Bitmap bitmap, File _file, Bitmap.CompressFormat format,
                                        int quality) {
        // A null or already recycled bitmap cannot be compressed, so the method returns before any
        // output file is opened or created.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        FileOutputStream fos = null;
        // Any exception from opening the file or compressing is swallowed, so the caller cannot
        // tell a missing or partial file from success.
        try {
            fos = new FileOutputStream(_file);
            bitmap.compress(format, quality, fos);
        } catch (Exception e) {

        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED state passes; read-only, removed and every other state
        // return false.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        }
        return true;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (null == packageName || "".equals(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            if (info == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
