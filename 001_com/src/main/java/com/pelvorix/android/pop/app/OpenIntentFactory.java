package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelvorix.android.util.FileUriUtil;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;

/**
 * Builds the VIEW intent that opens a file: a local file goes out by its shared uri with the
 * type of its name, a link by itself. The component that would take it is set when one does.
 */
public class OpenIntentFactory {

    /** The intent, or null when the path is a local file that isn't there. */
    public static Intent createOpenIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = MimeUtils.getMimeType(PathUtils2.getFileName(path));
        if (PathUtils2.isLocalPath(path)) {
            File file = new File(PathUtils2.toLocalPath(path));
            if (!file.exists()) {
                return null;
            }
            intent.setDataAndType(FileUriUtil.getFileUri(file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse(path), type);
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info != null && info.activityInfo != null) {
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return intent;
    }
}
