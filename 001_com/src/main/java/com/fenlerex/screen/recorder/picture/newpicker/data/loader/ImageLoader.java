/*
 * Queries MediaStore for JPEG and PNG images, newest first, and turns each cursor row into a
 * MediaClip. configure must run before the load starts, since it sets the URI, projection,
 * selection and sort order on this CursorLoader and reads the item type from the bundle;
 * buildItems then gets the finished cursor. Each clip takes its folder name from the file's parent
 * directory and a source code chosen from that name.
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

public class ImageLoader extends CursorLoader implements MediaItemLoader {
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };
    /**
     * Item type stamped on every clip and used by the adapter to pick a holder: 1 when the bundle
     * lacks "bundle_type", but 0, the field default, when configure gets a null bundle.
     */
    private int mediaType;

    public ImageLoader(@NonNull Context context) {
        super(context);
    }

    /**
     * 解析参数
     */
    private void readArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }

        mediaType = arguments.getInt("bundle_type", 1);
    }

    @Override
    public ArrayList<MediaClip> buildItems(@Nullable Cursor data) {
        // A null cursor gives null rather than an empty list; a cursor with no rows gives an empty
        // list.
        if (data == null) {
            return null;
        }

        ArrayList<MediaClip> items = new ArrayList<>();
        while (data.moveToNext()) {
            // Each read passes a typed default so the cast matches: CursorUtils hands back a Long
            // for 0L and an Integer for 0.
            long id = (long) CursorUtils.getColumnValue(data, MediaStore.Images.Media._ID, 0L);
            String path = (String) CursorUtils.getColumnValue(data, MediaStore.Images.Media.DATA, "");
            long size = (long) CursorUtils.getColumnValue(data, MediaStore.Images.Media.SIZE, 0L);
            String title = (String) CursorUtils.getColumnValue(data, MediaStore.Images.Media.TITLE, "");
            long dateAdded = (long) CursorUtils.getColumnValue(data, MediaStore.Images.Media.DATE_ADDED, 0L);
            String mimeType = (String) CursorUtils.getColumnValue(data, MediaStore.Images.Media.MIME_TYPE, "");
            int width = (int) CursorUtils.getColumnValue(data, MediaStore.Images.Media.WIDTH, 0);
            int height = (int) CursorUtils.getColumnValue(data, MediaStore.Images.Media.HEIGHT, 0);
            MediaClip item = new MediaClip();
            item.setId(id);
            item.setPath(path);
            item.setSize(size);
            item.setTitle(title);
            item.setMimeType(mimeType);
            item.setDateAdded(dateAdded);
            item.setWidth(width);
            item.setHeight(height);
            item.setItemType(mediaType);

            String folder = "";
            // A path with no parent, such as an empty DATA value, leaves folder as "", which maps
            // to source 4.
            File file = new File(path);
            if (file.getParentFile() != null) {
                folder = file.getParentFile().getName();
            }
            item.setFolderName(folder);
            int thirdPartSource;
            // Exact, case-sensitive match on the directory name only. Example:
            // .../Pictures/Screenshots/a.png gives folder "Screenshots" and source 2;
            // .../DCIM/Camera/b.jpg gives 4.
            if (TextUtils.equals(folder, "RecordMasterScreenshots")) {
                thirdPartSource = 0;
            } else if (TextUtils.equals(folder, "RecordMasterEdit")) {
                thirdPartSource = 1;
            } else if (TextUtils.equals(folder, "Screenshots")) {
                thirdPartSource = 2;
            } else {
                thirdPartSource = 4;
            }
            item.setSourceType(thirdPartSource);
            items.add(item);
        }

        return items;
    }

    @Override
    public void configure(Bundle bundle) {
        readArguments(bundle);
        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        setProjection(PROJECTION);
        setSelection(MediaStore.MediaColumns.MIME_TYPE + "=? or " + MediaStore.MediaColumns.MIME_TYPE + "=? or " + MediaStore.MediaColumns.MIME_TYPE + "=?");
        setSelectionArgs(new String[]{"image/jpeg", "image/jpg", "image/png"});
        setSortOrder(MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public CursorLoader getLoader() {
        return this;
    }
}
