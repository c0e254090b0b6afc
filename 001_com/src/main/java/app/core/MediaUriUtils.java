/*
 * Turns an existing image or video file into a Uri and classifies share targets by package and
 * activity name. For a file, the media store is first searched by absolute path. A hit gives a
 * content Uri from the row id, and a miss inserts a record through MediaStoreUtils. A null result
 * or any exception falls back to the app's FileProvider Uri. The four public classify methods
 * share one private switch.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fenlerex.screen.recorder.utils.FileUtils;

import java.io.File;

public class MediaUriUtils {

    public static Uri getImageUri(Context context, File imageFile) {
        // A missing file returns null without touching the media store or FileProvider.
        if (!imageFile.exists()) {
            return null;
        }
        String filePath = imageFile.getAbsolutePath();
        Uri uri = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            String selection = MediaStore.Images.Media.DATA + "=? ";
            String[] selectionArgs = new String[]{filePath};

            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                // Appends the row id as a path segment, so id 42 gives the external images Uri
                // followed by /42.
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // Reached when the cursor is null or has no rows; a new media store record is then
                // created for the path.
                uri = MediaStoreUtils.insertImageRecord(context, filePath);
            }

            // A null from the insert falls through to the FileProvider attempt.
            if (uri != null) {
                return uri;
            }
        } catch (Exception e) {
            // Query and insert failures are swallowed and printed only when debugging is on.
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }
        
        try {
            // If this throws as well, uri stays null and null is returned.
            uri = FileProvider.getUriForFile(context, "com.fenlerex.screen.recorder.fileprovider", imageFile);
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    public static Uri getVideoUri(Context context, File videoFile) {
        if (!videoFile.exists()) {
            return null;
        }
        String filePath = videoFile.getAbsolutePath();
        Uri uri = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            String selection = MediaStore.Video.Media.DATA + "=? ";
            String[] selectionArgs = new String[]{filePath};

            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // Unlike the image path, the inserted record also carries the duration read by
                // FileUtils.getVideoDuration.
                uri = MediaStoreUtils.insertVideoRecord(context, filePath, FileUtils.getVideoDuration(filePath));
            }
            if (uri != null) {
                return uri;
            }
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }

        try {
            uri = FileProvider.getUriForFile(context, "com.fenlerex.screen.recorder.fileprovider", videoFile);
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    /**
     * Result codes: 0 for two share activities of the first listed package, 1 for one activity of
     * the second, 2 and 3 for the third and fourth packages with any activity, and 4 otherwise.
     * For example, the second package with any other activity gives 4. Activities match ignoring
     * case, and a null package throws NullPointerException in the string switch.
     */
    private static int resolveShareTargetType(String packageName, String activityName) {
        switch (packageName) {
            case "com.tencent.mm": {
                if ("com.tencent.mm.ui.tools.ShareImgUI".equalsIgnoreCase(activityName)
                        || "com.tencent.mm.ui.tools.ShareToTimeLineUI".equalsIgnoreCase(activityName)) {
                    return 0;
                }
                return 4;
            }
            case "com.tencent.mobileqq": {
                if ("com.tencent.mobileqq.activity.JumpActivity".equalsIgnoreCase(activityName)) {
                    return 1;
                }
                return 4;
            }
            case "com.smile.gifmaker": {
                return 2;
            }
            case "com.ss.android.ugc.aweme": {
                return 3;
            }
        }
        return 4;
    }

    /**
     * This and the three methods below only forward to resolveShareTargetType, so all four agree
     * for the same arguments.
     */
    public static int classifyShareTarget(String packageName, String shareClassName) {
        return resolveShareTargetType(packageName, shareClassName);
    }

    public static int classifyShareIntent(String packageName, String activityName) {
        return resolveShareTargetType(packageName, activityName);
    }

    public static int classifyShareComponent(String packageName, String activityName) {
        return resolveShareTargetType(packageName, activityName);
    }

    public static int classifyShareActivity(String packageName, String activityName) {
        return resolveShareTargetType(packageName, activityName);
    }
}
