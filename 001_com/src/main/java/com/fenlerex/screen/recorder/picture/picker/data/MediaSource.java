/*
 * Per-row hooks that loadMedia relies on. resolveType and getBucketKey filter and bucket each row,
 * and createItem builds the concrete item. hasAllEntry, isGrouped and resolveGroupId decide the
 * all group and the item indexes.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.database.Cursor;

import androidx.core.util.Pair;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.MediaLoader;

public interface MediaSource<R extends MediaItem> {

    void loadMedia(Cursor cursor, MediaLoader.ResultCallback callback);

    boolean isGrouped();

    MediaItem.MediaType resolveType(String path, String mimeType);

    boolean hasAllEntry(int groupId);

    int resolveGroupId(final String name);

    R createItem(MediaItem mediaItem, Cursor cursor);

    // 返回针对该loader特请的全部内容集合的名称
    String getAllLabel();

    Pair<String, String> getBucketKey(Cursor cursor);

}
