/*
 * Queries MediaStore's external audio table and turns each row into an AudioInfo through the
 * shared flow in BaseMediaLoader. The selection can restrict rows to given folder prefixes, and it
 * always excludes three mime types bound as arguments. resolveType then also rejects rows by file
 * suffix. Audio is not grouped: every item keeps the default index and appears in its folder
 * bucket and in the all-music group, which this loader always builds.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.AppContextHolder;
import app.core.ConfigStore;
import app.core.DebugFlags;
import app.core.StringIds;

import java.util.Arrays;
import java.util.List;

public class AudioLoader extends BaseMediaLoader<AudioInfo> {

    /**
     * Column names that loadMedia, getBucketKey and createItem read back; for a column left out
     * here, getColumnValue returns the caller's default.
     */
    private static final String[] PROJECTION = {
            "_id", "_data", "album_id",
            "date_added", "mime_type", "duration",
            "_display_name", "_size"
    };

    /**
     * Bound in order to the three NOT LIKE placeholders built by getQuerySelection, so the array
     * length must equal that placeholder count.
     */
    private static final String[] MIME_TYPES = new String[] {
            "audio/ape", "audio/flac", "audio/mmf"
    };

    private static final String[] EXTENSIONS = new String[] {
            "ape", "flac", "mmf"
    };

    /**
     * Suffixes that resolveType rejects even when MediaStore reports an audio mime type; they are
     * compared after lowercasing.
     */
    private static final List<String> EXCLUDED_EXTENSIONS = Arrays.asList(EXTENSIONS);

    private List<String> bucketPaths;

    public AudioLoader(Context context) {
        super(context);
    }

    @Override
    public String[] getQueryProjection() {
        return PROJECTION;
    }

    @Override
    public String getQuerySelection() {
        // Example with bucket paths "/m/A" and "/m/B": "(_data LIKE '/m/A/%' or _data LIKE
        // '/m/B/%') AND mime_type NOT LIKE ? AND mime_type NOT LIKE ? AND mime_type NOT LIKE ? ".
        // With a null or empty list, only the mime clauses remain.
        StringBuilder sb = new StringBuilder();
        if (bucketPaths != null && bucketPaths.size() > 0) {
            sb.append("(");
            for (int i = 0; i < bucketPaths.size(); i++) {
                // Quotes are doubled so the path stays inside the SQL literal
                String bucketPath = bucketPaths.get(i).replace("'", "''") + "/";
                // The trailing slash added above stops a path from matching sibling folders that
                // share its prefix, such as /m/AB for /m/A.
                sb.append(MediaStore.MediaColumns.DATA)
                        .append(" LIKE")
                        .append(" '").append(bucketPath).append("%'");
                if (i != bucketPaths.size() -1) {
                    sb.append(" or ");
                }
            }
            sb.append(") AND ");
        }

        int mimeTypCount = MIME_TYPES.length;
        for (int i = 0; i < mimeTypCount; i++) {
            sb.append(MediaStore.MediaColumns.MIME_TYPE)
                    .append(" NOT LIKE ")
                    .append("? ");
            if (i < mimeTypCount - 1) {
                sb.append("AND ");
            }
        }
        return sb.toString();
    }

    @Override
    public String[] getQuerySelectionArgs() {
        return MIME_TYPES;
    }

    @Override
    public int resolveGroupId(final String name) {
        return 0;
    }

    @Override
    public boolean isGrouped() {
        return false;
    }

    @Override
    public String getQuerySortOrder() {
        return MediaStore.MediaColumns.DATE_ADDED + " DESC";
    }

    @Override
    public boolean hasAllEntry(int groupId) {
        return true;
    }

    @Override
    public MediaItem.MediaType resolveType(String path, String mimeType) {
        if (!TextUtils.isEmpty(path)) {
            if (!mimeType.startsWith("audio/") && !mimeType.startsWith("application/")) {
                return MediaItem.MediaType.INVALID;
            } else {
                int index = path.lastIndexOf(".");
                if (index < 0) {
                    return MediaItem.MediaType.INVALID;
                } else {
                    String suffix = null;
                    try {
                        suffix = path.substring(index + 1);
                        if (!TextUtils.isEmpty(suffix)) {
                            suffix = suffix.toLowerCase();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(suffix) && !EXCLUDED_EXTENSIONS.contains(suffix)) {
                        return MediaItem.MediaType.AUDIO;
                    } else {
                        return MediaItem.MediaType.INVALID;
                    }
                }
            }
        } else {
            return MediaItem.MediaType.INVALID;
        }
    }

    @Override
    public Uri getQueryUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getAllLabel() {
        return getContext().getString(StringIds.durec_all_music);
    }

    @Override
    public Pair<String, String> getBucketKey(Cursor cursor) {
        try {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String directoryPath = path.substring(0, path.lastIndexOf("/"));
            String bucketId = String.valueOf(directoryPath.toLowerCase().hashCode());
            String bucketName = directoryPath.substring(directoryPath.lastIndexOf("/") + 1);
            return new Pair<>(bucketId, bucketName);
        } catch (IndexOutOfBoundsException e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public AudioInfo createItem(MediaItem item, Cursor cursor) {
        String displayName = (String)getColumnValue(cursor, MediaStore.Video.VideoColumns.DISPLAY_NAME, "");
        long audioDuration = (Long)getColumnValue(cursor, MediaStore.Video.VideoColumns.DURATION, 0L);
        int albumId = (Integer)getColumnValue(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID, 0);
        boolean validAudioFile = true;
        AudioInfo audioInfo = new AudioInfo(item, displayName, audioDuration, albumId, validAudioFile);
        long dateAdded = ConfigStore.getInstance(AppContextHolder.getContext()).getDateAdded(displayName);
        audioInfo.setDateAdded(dateAdded);
        return audioInfo;
    }

    /**
     * Takes effect at the next getQuerySelection call, so set it before applyQuery.
     */
    public void setBucketPaths(List<String> bucketPaths) {
        this.bucketPaths = bucketPaths;
    }
}
