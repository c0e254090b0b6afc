/*
 * Picks a Uri for sharing a file with other apps. On Android 11 and later it prefers a document
 * Uri for paths that need one, then falls back to the app's content provider on Android 7 and
 * later.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;

import java.io.File;

public class FileUriUtil {

    /**
     * 根据文件路径返回共享 Uri 信息，主要用于 Intent 共享文件调用外部程序
     */
    @Deprecated
    public static Uri getUri(Context context, File path) {
        return getFileUri(path);
    }

    public static Uri getFileUri(File path) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && PathUtils2.needsDocumentUri(path.getAbsolutePath())) {
            uri = DocumentTreeHelper.toDocumentUri(path.getAbsolutePath());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileContentProvider.getUriForFile(path);
        }
        // A plain file Uri is the fallback on older versions, or when either helper returns null.
        return uri != null ? uri : Uri.fromFile(path);
    }

}
