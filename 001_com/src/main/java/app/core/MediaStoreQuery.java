/*
 * Collects MediaEntity records for recorder output folders and single files. scanAllMedia walks
 * the screenshot, edit and GIF folders, and scanDirectory turns each file into an entity through
 * createMediaItem. For a file, a stored VideoDao record is used when one exists. Otherwise a new
 * entity is built from the MediaStore row found by queryMediaStore, with the file's own
 * modification time as a fallback. createDetailedMediaItem works the same way and also fills in a
 * duration.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.provider.entity.MediaEntity;
import com.fenlerex.screen.recorder.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreQuery {

    /**
     * Lists files through ExtensionFilter(1) and keeps only regular files. A missing or unreadable
     * folder makes listFiles return null, which yields an empty list rather than an error.
     */
    private static List<MediaEntity> scanDirectory(Context context, String path) {
        File dir = new File(path);
        File[] files = dir.listFiles(new ExtensionFilter(1));
        List<MediaEntity> resultList = new ArrayList<>();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    MediaEntity mediaEntity = createMediaItem(context, file);
                    if (mediaEntity != null) {
                        resultList.add(mediaEntity);
                    }
                }
            }
        }
        return resultList;
    }

    @NonNull
    public static List<MediaEntity> scanAllMedia(Context context) {
        List<MediaEntity> list = new ArrayList<>();
        for (String folderPath : StoragePaths.RecordMasterPaths.getScreenshotPaths()) {
            if (!TextUtils.isEmpty(folderPath)) {
                list.addAll(scanDirectory(context, folderPath));
            }
        }
        for (String folderPath : StoragePaths.RecordMasterPaths.getEditPaths()) {
            if (!TextUtils.isEmpty(folderPath)) {
                list.addAll(scanDirectory(context, folderPath));
            }
        }
        for (String folderPath : StoragePaths.RecordMasterPaths.getGifPaths()) {
            if (!TextUtils.isEmpty(folderPath)) {
                list.addAll(scanDirectory(context, folderPath));
            }
        }
        return list;
    }

    @Nullable
    public static MediaEntity createMediaItem(Context context, File file) {
        // A path that no longer exists yields null, which scanDirectory leaves out.
        if (file.exists()) {
            String filePath = file.getAbsolutePath();
            // A stored record is returned as it is, without refreshing it from MediaStore or the
            // file.
            MediaEntity item = VideoDao.queryByPath(filePath);
            if (item == null) {
                MediaEntity fromMediaStore = queryMediaStore(context, filePath);
                long createTime = 0;
                if (fromMediaStore != null) {
                    createTime = fromMediaStore.getCreateTime();
                }
                // A zero time means MediaStore had no row or no value. lastModified is in
                // milliseconds, so it is divided to give seconds like DATE_ADDED: 5250 ms becomes
                // 5.
                if (createTime == 0) {
                    createTime = file.lastModified() / 1000;
                }
                item = new MediaEntity();
                item.setPath(filePath);
                item.setCreateTime(createTime);
            }
            return item;
        }
        return null;
    }

    @Nullable
    public static MediaEntity createDetailedMediaItem(Context context, File file) {
        if (file.exists()) {
            String filePath = file.getAbsolutePath();
            MediaEntity item = VideoDao.queryByPath(filePath);
            if (item == null) {
                MediaEntity fromMediaStore = queryMediaStore(context, filePath);
                long durationMs = 0;
                long createTime = 0;
                if (fromMediaStore != null) {
                    durationMs = fromMediaStore.getDurationMs();
                    createTime = fromMediaStore.getCreateTime();
                }
                if (createTime == 0) {
                    createTime = file.lastModified() / 1000;
                }
                // Duration falls back to reading the file through FileUtils when MediaStore gave
                // none.
                if (durationMs == 0) {
                    durationMs = FileUtils.getVideoDuration(filePath);
                }
                item = new MediaEntity();
                item.setPath(filePath);
                item.setCreateTime(createTime);
                item.setDurationMs(durationMs);
            }
            return item;
        }
        return null;
    }

    /**
     * Chooses the table by extension: .png, .jpeg and .jpg go to Images with DATE_ADDED, .mp4 goes
     * to Video with DATE_ADDED and DURATION, and anything else queries the Files table with every
     * column. The matching is case-sensitive, so ".JPG" takes the Files branch. It returns null
     * only when there is no resolver or no cursor.
     */
    private static MediaEntity queryMediaStore(Context context, String filePath) {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Uri external = MediaStore.Files.getContentUri("external");
        String[] projections = null;
        String[] queryArgs = new String[]{filePath};
        if (filePath.endsWith(".png") || filePath.endsWith(".jpeg") || filePath.endsWith(".jpg")) {
            external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projections = new String[]{MediaStore.Images.Media.DATE_ADDED};
        } else if (filePath.endsWith(".mp4")) {
            external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projections = new String[]{
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DURATION
            };
        }
        // The path is bound as a parameter to "_data=?", so characters in it are not parsed as
        // SQL.
        Cursor cursor = contentResolver.query(external, projections, "_data=?", queryArgs, null);
        if (cursor == null) {
            return null;
        }
        // When no row matches, an empty entity is still returned. Its zero time and duration make
        // callers use their fallbacks.
        MediaEntity retItem = new MediaEntity();
        // Only the first matching row is read. For the Files branch nothing is copied, so the
        // entity stays empty.
        if (cursor.moveToNext()) {
            if (filePath.endsWith(".png") || filePath.endsWith(".jpeg") || filePath.endsWith(".jpg")) {
                int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                long createTime = cursor.getLong(dateColumnIndex);
                retItem.setCreateTime(createTime);
            } else if (filePath.endsWith(".mp4")) {
                int dateColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                long createTime = cursor.getLong(dateColumnIndex);
                int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                long durationMs = cursor.getLong(durationColumnIndex);
                retItem.setCreateTime(createTime);
                retItem.setDurationMs(durationMs);
            }
        }
        cursor.close();
        return retItem;
    }
}
