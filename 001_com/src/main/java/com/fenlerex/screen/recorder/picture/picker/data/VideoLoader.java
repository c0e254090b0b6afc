/*
 * Queries MediaStore's external video table for MP4 rows, optionally limited to buckets joined by
 * BucketUtils. Each row becomes a VideoItem with name, duration and pixel size. Under loader id 2
 * it also builds an all-videos group and indexes items: 5 for the recordmaster and VideoEdit
 * buckets, 6 for the rest. Under other ids every item stays at index 4.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.BucketUtils;
import app.core.StringIds;

import java.util.List;

public class VideoLoader extends BaseMediaLoader<VideoItem> {

    private static final String[] PROJECTION = {
            "_id", "_data", "bucket_id",
            "bucket_display_name", "date_added",
            "mime_type", "duration", "_display_name",
            "_size", "width", "height"
    };

    private List<String> bucketPaths;

    public VideoLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public String[] getQueryProjection() {
        return PROJECTION;
    }

    @Override
    public String getQuerySelection() {
        // Without bucket paths the selection is "mime_type=?". With paths, bucket_id IN ('...')
        // and bucket_display_name IN ('...') hold the two joined strings from BucketUtils,
        // followed by AND (mime_type=?). The single placeholder is bound to video/mp4.
        StringBuilder sb = new StringBuilder();
        if (bucketPaths != null && bucketPaths.size() > 0) {
            Pair combinePaths = BucketUtils.joinBuckets(bucketPaths);
            sb.append(MediaStore.Video.VideoColumns.BUCKET_ID)
                    .append(" IN ")
                    .append("('")
                    .append(combinePaths.first)
                    .append("') AND ")
                    .append(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME)
                    .append(" IN ")
                    .append("('")
                    .append(combinePaths.second)
                    .append("') AND (");
        }

        sb.append(MediaStore.Video.VideoColumns.MIME_TYPE)
                .append("=?");
        if (bucketPaths != null && bucketPaths.size() > 0) {
            sb.append(")");
        }
        return sb.toString();
    }

    @Override
    public String[] getQuerySelectionArgs() {
        return new String[] {
                "video/mp4"
        };
    }

    @Override
    public int resolveGroupId(final String name) {
        if (TextUtils.equals(name, "recordmaster") || TextUtils.equals(name, "VideoEdit")) {
            return 5;
        } else {
            return 6;
        }
    }

    @Override
    public boolean isGrouped() {
        return true;
    }

    @Override
    public MediaItem.MediaType resolveType(String path, String mimeType) {
        if (TextUtils.equals(mimeType, "video/mp4")) {
            return MediaItem.MediaType.VIDEO;
        } else {
            return MediaItem.MediaType.INVALID;
        }
    }

    @Override
    public String getQuerySortOrder() {
        return MediaStore.Video.VideoColumns.DATE_ADDED + " DESC";
    }

    @Override
    public boolean hasAllEntry(int groupId) {
        return groupId == 2;
    }

    @Override
    public Uri getQueryUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getAllLabel() {
        return getContext().getString(StringIds.durec_all_videos);
    }

    @Override
    public Pair<String, String> getBucketKey(Cursor cursor) {
        String bucketId = (String)getColumnValue(cursor, MediaStore.Video.VideoColumns.BUCKET_ID, "-1");
        String bucketName = (String)getColumnValue(cursor, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, "");
        return new Pair<>(bucketId, bucketName);
    }

    @Override
    public VideoItem createItem(MediaItem item, Cursor cursor) {
        String displayName = (String)getColumnValue(cursor, MediaStore.Video.VideoColumns.DISPLAY_NAME, "");
        long duration = (Long)getColumnValue(cursor, MediaStore.Video.VideoColumns.DURATION, 0L);
        int width = (Integer)getColumnValue(cursor, MediaStore.Video.VideoColumns.WIDTH, 0);
        int height = (Integer)getColumnValue(cursor, MediaStore.Video.VideoColumns.HEIGHT, 0);
        return new VideoItem(item, displayName, duration, width, height);
    }

    /**
     * Read at the next getQuerySelection call, so set it before applyQuery.
     */
    public void setBucketPaths(List<String> bucketPaths) {
        this.bucketPaths = bucketPaths;
    }
}
