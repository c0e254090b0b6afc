/*
 * Queries MediaStore for video/mp4 files, newest first, and maps each row to a MediaClip that also
 * carries a duration. Call configure before the load to set the URI, projection, selection, sort
 * order and item type; buildItems then walks the delivered cursor to its end. Each clip's parent
 * folder name decides its source code.
 */
package com.fenlerex.screen.recorder.picture.newpicker.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import app.core.MediaClip;

import java.io.File;
import java.util.ArrayList;

public class VideoLoader extends CursorLoader implements MediaItemLoader {
    private static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION
    };
    /**
     * Item type for the adapter: 0 when the bundle is null or omits "bundle_type", which selects
     * PickerVideoHolder; 2 would select the mixed holder.
     */
    private int mediaType;

    public VideoLoader(@NonNull Context context) {
        super(context);
    }

    /**
     * 解析参数
     */
    private void readArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }

        mediaType = arguments.getInt("bundle_type", 0);
    }

    @Override
    public ArrayList<MediaClip> buildItems(@Nullable Cursor data) {
        // Null in, null out; a cursor with no rows yields an empty list.
        if (data == null) {
            return null;
        }

        ArrayList<MediaClip> items = new ArrayList<>();
        // moveToNext steps from the cursor's current position, so a fresh cursor yields every row
        // while one already read to the end yields none.
        while (data.moveToNext()) {
            long id = (long) CursorUtils.getColumnValue(data, MediaStore.Video.Media._ID, 0L);
            String path = (String) CursorUtils.getColumnValue(data, MediaStore.Video.Media.DATA, "");
            long size = (long) CursorUtils.getColumnValue(data, MediaStore.Video.Media.SIZE, 0L);
            String title = (String) CursorUtils.getColumnValue(data, MediaStore.Video.Media.TITLE, "");
            long dateAdded = (long) CursorUtils.getColumnValue(data, MediaStore.Video.Media.DATE_ADDED, 0L);
            String mimeType = (String) CursorUtils.getColumnValue(data, MediaStore.Video.Media.MIME_TYPE, "");
            int width = (int) CursorUtils.getColumnValue(data, MediaStore.Video.Media.WIDTH, 0);
            int height = (int) CursorUtils.getColumnValue(data, MediaStore.Video.Media.HEIGHT, 0);
            // A NULL or missing duration leaves 0L.
            long duration = (long) CursorUtils.getColumnValue(data, MediaStore.Video.Media.DURATION, 0L);
            MediaClip item = new MediaClip();
            item.setId(id);
            item.setPath(path);
            item.setSize(size);
            item.setTitle(title);
            item.setDateAdded(dateAdded);
            item.setMimeType(mimeType);
            item.setWidth(width);
            item.setHeight(height);
            item.setDuration(duration);
            item.setItemType(mediaType);

            String folder = "";
            File file = new File(path);
            if (file.getParentFile() != null) {
                folder = file.getParentFile().getName();
            }
            item.setFolderName(folder);
            int thirdPartSource;
            // Exact, case-sensitive compare: a parent named "recordmaster" or "VideoEdit" gives 5;
            // "RecordMaster" or any other name, including "" for a parentless path, gives 6.
            if (TextUtils.equals(folder, "recordmaster")
                    || TextUtils.equals(folder, "VideoEdit")) {
                thirdPartSource = 5;
            } else {
                thirdPartSource = 6;
            }
            item.setSourceType(thirdPartSource);
            items.add(item);
        }

        return items;
    }

    @Override
    public void configure(Bundle bundle) {
        readArguments(bundle);
        setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        setProjection(PROJECTION);
        setSelection(MediaStore.MediaColumns.MIME_TYPE + "=?");
        // Only this one MIME type is matched, so other video containers never reach buildItems.
        setSelectionArgs(new String[]{"video/mp4"});
        setSortOrder(MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public CursorLoader getLoader() {
        return this;
    }
}
