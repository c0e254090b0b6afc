package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Keeps the system media index in step with the recorder's files: inserts image, video and audio
 * records for a path, deletes them, and turns a content uri back into a file path.
 */
public class MediaStoreUtils {

    private static Uri insert(Context context, Uri table, String path, String mimeType, long durationMs) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        if (durationMs >= 0) {
            values.put(MediaStore.MediaColumns.DURATION, durationMs);
        }
        try {
            return context.getContentResolver().insert(table, values);
        } catch (Exception e) {
            return null;
        }
    }

    public static Uri insertImageRecord(Context context, String path) {
        String mime = path != null && path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        return insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, mime, -1);
    }

    public static Uri insertVideoRecord(Context context, String path, long durationMs) {
        return insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, "video/mp4", durationMs);
    }

    public static Uri insertAudioRecord(String path) {
        return insert(AppContextHolder.getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path,
                audioMimeType(path), -1);
    }

    private static String audioMimeType(String path) {
        String mime = path == null ? null : java.net.URLConnection.guessContentTypeFromName(path);
        return mime != null ? mime : "audio/mpeg";
    }

    public static void saveImageToMediaStore(Context context, String path) {
        if (queryId(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path) < 0) {
            insertImageRecord(context, path);
        }
    }

    public static void saveVideoToMediaStore(Context context, String path, long durationMs) {
        if (queryId(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path) < 0) {
            insertVideoRecord(context, path, durationMs);
        }
    }

    /**
     * Removes the records of path from the image, video and audio tables.
     */
    public static void deleteFromMediaStore(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] args = {path};
        for (Uri table : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
            try {
                resolver.delete(table, where, args);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The file path behind a file:// or content:// uri, or null when it has none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static long queryId(Context context, Uri table, String path) {
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }
}
