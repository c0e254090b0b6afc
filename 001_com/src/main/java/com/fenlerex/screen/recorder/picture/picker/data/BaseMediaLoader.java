/*
 * Shared base for the picker's MediaStore loaders: subclasses supply the query pieces and per-row
 * hooks, and this class sets up the query and folds the returned cursor into folder groups.
 * applyQuery must run before the CursorLoader loads, because it copies the subclass's URI,
 * projection, arguments, selection and sort order into the loader. loadMedia then walks each row,
 * filters it through resolveType and getBucketKey, and builds the concrete item with createItem.
 * Each item goes into its folder bucket and, when hasAllEntry allows, into an all-items group
 * placed first before the final sort and callback.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.loader.content.CursorLoader;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.picture.picker.entity.SortableGroup;
import com.fenlerex.screen.recorder.utils.FileUtils;

import app.core.DebugFlags;
import app.core.MediaLoader;
import app.core.PickerItemComparator;
import app.core.StoragePaths;

import java.io.File;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseMediaLoader<R extends MediaItem> extends CursorLoader implements MediaQuery, MediaSource<R> {

    public BaseMediaLoader(Context context) {
        super(context);
    }

    /**
     * Reads the subclass getters at call time, so fields such as bucket paths or the gif flag must
     * be set before this runs.
     */
    public void applyQuery() {
        setUri(getQueryUri());
        setProjection(getQueryProjection());
        setSelectionArgs(getQuerySelectionArgs());
        setSelection(getQuerySelection());
        setSortOrder(getQuerySortOrder());
    }

    /**
     * Returns the column's value in the type of valueHolder, or valueHolder itself as the default.
     * Example: an integer column read with 0L yields a Long; a string column "42" read with 0
     * yields Integer 42; a string "x" read with 0 fails to parse and yields 0. A missing column, a
     * null value, or a holder type that none of the checks match all return the holder. For
     * integer and float columns, an unmatched holder falls through to the following cases before
     * the holder is returned.
     */
    protected Object getColumnValue(@NonNull Cursor cursor, String columnName, Object valueHolder) {
        try {
            int index = cursor.getColumnIndexOrThrow(columnName);
            int columnType = cursor.getType(index);
            switch (columnType) {
                case Cursor.FIELD_TYPE_NULL:
                default:
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    if (valueHolder instanceof Long) {
                        return cursor.getLong(index);
                    } else if (valueHolder instanceof Integer) {
                        return cursor.getInt(index);
                    }
                case Cursor.FIELD_TYPE_FLOAT:
                    if (valueHolder instanceof Float) {
                        return cursor.getFloat(index);
                    } else if (valueHolder instanceof Double) {
                        return cursor.getDouble(index);
                    }
                case Cursor.FIELD_TYPE_BLOB:
                    if (valueHolder instanceof Blob) {
                        return cursor.getBlob(index);
                    }
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    String value = cursor.getString(index);
                    try {
                        if (valueHolder instanceof String) {
                            return value;
                        } else if (valueHolder instanceof Long) {
                            return Long.valueOf(value);
                        } else if (valueHolder instanceof Integer) {
                            return Integer.valueOf(value);
                        } else if (valueHolder instanceof Double) {
                            return Double.valueOf(value);
                        } else if (valueHolder instanceof Float) {
                            return Float.valueOf(value);
                        }
                    } catch (NumberFormatException e) {
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                    if (valueHolder instanceof Blob) {
                        return cursor.getBlob(index);
                    }
            }

        } catch (IllegalArgumentException e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }
        return valueHolder;
    }

    /**
     * The default delegates ordering to the group itself; ImageLoader overrides this with its own
     * comparator.
     */
    public void sortItems(SortableGroup<R> sortableGroup) {
        sortableGroup.sortItems();
    }

    @Nullable
    private String getAlbumArt(MediaItem item) {
        if (item.getType() == MediaItem.MediaType.AUDIO && item instanceof AudioInfo) {
            Cursor cursor = null;
            try {
                int albumId = ((AudioInfo) item).getAlbumId();
                String result = "";
                try {
                    cursor = getContext().getContentResolver().query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[] {
                                    MediaStore.Audio.AudioColumns._ID,
                                    MediaStore.Audio.AlbumColumns.ALBUM_ART
                            },
                            MediaStore.Audio.AudioColumns._ID + "=?",
                            new String[] {
                                String.valueOf(albumId)
                            }, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            result = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even when the query or the read
                    // throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            } catch (ClassCastException e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
            }
            return null;
        } else {
            return item.getPath();
        }
    }

    @Override
    public void loadMedia(Cursor cursor, MediaLoader.ResultCallback resultCallback) {
        List<MediaGroup<R>> groupedData = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            SortableGroup<R> allItemGroup = new SortableGroup<>();
            // getId() is this loader's own id, so whether an all group is built depends on the id
            // the loader was started with.
            if (hasAllEntry(getId())) {
                allItemGroup.setBucketName(getAllLabel());
                allItemGroup.setBucketId("ALL");
            }
            int groupId = 0;
            Pair<String, String> bucketKey = null;
            // Rewinds so that a cursor already read elsewhere is walked from its first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String path = null;
                int id = 0;
                long timestamp = 0;
                long duration = 0;
                MediaItem.MediaType mediaType = MediaItem.MediaType.INVALID;
                try {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    File file = new File(path);
                    // Rows whose file no longer exists on disk are skipped, even though MediaStore
                    // still lists them.
                    if (TextUtils.isEmpty(path) || !file.exists()) {
                        continue;
                    }
                    // Each cast matches the boxed type of its default, which is what
                    // getColumnValue returns on any failure.
                    id = (Integer) getColumnValue(cursor, BaseColumns._ID, 0);
                    timestamp = (Long) getColumnValue(cursor, MediaStore.MediaColumns.DATE_ADDED, 0l);
                    duration = (Long) getColumnValue(cursor, MediaStore.MediaColumns.SIZE, 0l);
                    String mimeType = (String) getColumnValue(cursor, MediaStore.MediaColumns.MIME_TYPE, "");
                    mediaType = resolveType(path, mimeType);
                    if (mediaType == MediaItem.MediaType.INVALID) {
                        continue;
                    }
                    // A null key or an empty bucket name drops the row, and any exception in this
                    // block drops it through the catch below.
                    bucketKey = getBucketKey(cursor);
                    if (bucketKey == null) {
                        continue;
                    }
                    if (bucketKey == null || TextUtils.isEmpty(bucketKey.second)) {
                        continue;
                    }
                } catch (Exception e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // A fresh group is built per row and serves as a lookup key; contains and indexOf
                // find an existing group through MediaGroup's equality.
                MediaGroup<R> bucket = new MediaGroup<>();
                bucket.setBucketId(bucketKey.first);
                bucket.setBucketName(bucketKey.second);
                // 4 is the index for ungrouped items. Only loaders that have an all entry and are
                // grouped replace it with resolveGroupId of the bucket name.
                groupId = 4;
                if (hasAllEntry(getId()) && isGrouped()) {
                    groupId = resolveGroupId(bucketKey.second);
                }
                MediaItem item = new MediaItem();
                item.setId(id);
                item.setPath(path);
                item.setType(mediaType);
                item.setIndex(groupId);
                item.setDateAdded(timestamp);
                item.setDuration(duration);
                R mediaItem = createItem(item, cursor);
                // The first row of a bucket fixes its cover, timestamp and index, and later rows
                // only add items. With rows sorted by date added descending, that first row is the
                // newest by MediaStore's date.
                if (!groupedData.contains(bucket)) {
                    bucket.setCoverPath(getAlbumArt(mediaItem));
                    bucket.addItem(mediaItem);
                    bucket.setTimestamp(mediaItem.getDateAdded());
                    bucket.setIndex(mediaItem.getIndex());
                    groupedData.add(bucket);
                } else {
                    groupedData.get(groupedData.indexOf(bucket)).addItem(mediaItem);
                }

                if (hasAllEntry(getId())) {
                    allItemGroup.appendItem(mediaItem);
                }
            }

            // The all group is sorted, takes its cover from its first item after sorting, and is
            // inserted at position 0 before the whole list is sorted by the comparator.
            if (hasAllEntry(getId()) && allItemGroup.getItems().size() > 0) {
                sortItems(allItemGroup);
                allItemGroup.setCoverPath(getAlbumArt(allItemGroup.getItems().get(0)));
                groupedData.add(0, allItemGroup);
            }

            if (resultCallback != null) {
                // The list is only sorted and delivered when a callback is given; without one the
                // work is discarded.
                Collections.sort(groupedData, new PickerItemComparator());
                resultCallback.onResult(groupedData);
            }

        } else if (StoragePaths.VideoEditPaths.getPaths().isEmpty()) {
            if (resultCallback != null) {
                resultCallback.onResult(groupedData);
            }
        } else {
            FileUtils.scanStorageInBackground(getContext());
        }
    }
}
