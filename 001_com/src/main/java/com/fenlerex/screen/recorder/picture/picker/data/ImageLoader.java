/*
 * Queries MediaStore's external image table for JPEG and PNG files, plus GIF when enabled, and
 * groups them by MediaStore bucket. Optional bucket paths narrow the selection to folders joined
 * by BucketUtils. Under loader id 0 it also builds an all-images group and gives each item an
 * index from its bucket name. That group is sorted by index, then by recency, with the screenshot
 * and edit folders ranked first.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.picture.picker.entity.SortableGroup;

import app.core.BucketUtils;
import app.core.StringIds;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageLoader extends BaseMediaLoader<ImageItem> {

    /**
     * getBucketKey reads the bucket id and name from these columns, and createItem reads width and
     * height.
     */
    private static final String[] PROJECTION = {
            "_id", "_data", "bucket_id",
            "bucket_display_name", "date_added", "mime_type",
            "_size", "width", "height"
    };

    private List<String> bucketPaths;

    /**
     * Adds a fourth mime clause and a fourth argument, so selection and arguments must change
     * together or the placeholder count stops matching.
     */
    private boolean includeGifs;

    public ImageLoader(Context context) {
        super(context);
    }

    @Override
    public String[] getQueryProjection() {
        return PROJECTION;
    }

    @Override
    public String getQuerySelection() {
        try {
            StringBuilder sb = new StringBuilder();
            if (bucketPaths != null && bucketPaths.size() > 0 ) {
                Pair combinedPaths = BucketUtils.joinBuckets(bucketPaths);
                sb.append("bucket_id")
                        .append(" IN ")
                        .append("('")
                        .append(combinedPaths.first)
                        .append("') AND ")
                        .append("bucket_display_name")
                        .append(" IN ")
                        .append("('")
                        .append(combinedPaths.second)
                        .append("') AND (");
            }
            sb.append(MediaStore.Images.ImageColumns.MIME_TYPE)
                    .append("=? ").append("or ").append(MediaStore.Images.ImageColumns.MIME_TYPE).append("=? ")
                    .append("or ").append(MediaStore.Images.ImageColumns.MIME_TYPE).append("=? ");
            if (includeGifs) {
                sb.append(" or ").append(MediaStore.Images.ImageColumns.MIME_TYPE).append("=?");
            }
            if (bucketPaths != null && bucketPaths.size() > 0) {
                sb.append(")");
            }
            return sb.toString();
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    @Override
    public String[] getQuerySelectionArgs() {
        if (includeGifs) {
            return new String[] {
                    "image/jpeg", "image/png", "image/jpg", "image/gif"
            };
        }
        return new String[] {
                "image/jpeg", "image/png", "image/jpg"
        };
    }

    @Override
    public int resolveGroupId(final String name) {
        if (TextUtils.equals(name, "RecordMasterScreenshots")) {
            return 0;
        } else if (TextUtils.equals(name, "RecordMasterEdit")) {
            return 1;
        } else if (TextUtils.equals(name, "Screenshots")) {
            return 2;
        }
        return 4;
    }

    @Override
    public boolean isGrouped() {
        return true;
    }

    @Override
    public String getQuerySortOrder() {
        return MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
    }

    @Override
    public boolean hasAllEntry(int groupId) {
        return groupId == 0;
    }

    @Override
    public MediaItem.MediaType resolveType(String path, String mimeType) {
        if (TextUtils.equals(mimeType, "image/gif") || TextUtils.equals(mimeType, "image/jpeg")
                || TextUtils.equals(mimeType, "image/jpg") || TextUtils.equals(mimeType, "image/png")) {
            return MediaItem.MediaType.IMAGE;
        } else {
            return MediaItem.MediaType.INVALID;
        }
    }

    @Override
    public Uri getQueryUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getAllLabel() {
        return getContext().getString(StringIds.durec_all_images);
    }

    @Override
    public Pair<String, String> getBucketKey(Cursor cursor) {
        String bucketId = (String)getColumnValue(cursor, MediaStore.Images.ImageColumns.BUCKET_ID, "-1");
        String bucketName = (String)getColumnValue(cursor, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "");
        return new Pair<>(bucketId, bucketName);
    }

    private String getParentFolderName(String path) {
        // Returns an empty string when the path has no parent, which matches none of the special
        // folder names.
        File file = new File(path);
        File parentFile = file.getParentFile();

        if (parentFile != null) {
            return parentFile.getName();
        } else {
            return "";
        }
    }

    @Override
    public void sortItems(SortableGroup<ImageItem> sortableGroup) {
        Collections.sort(sortableGroup.getItems(), new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem imageInfo1, ImageItem imageInfo2) {
                // Lower index first, then newer items first; screenshot and edit folders count as index 0
                String parentFolder1 = getParentFolderName(imageInfo1.getPath());
                String parentFolder2 = getParentFolderName(imageInfo2.getPath());
                int resource1Index = imageInfo1.getIndex();
                int resource2Index = imageInfo2.getIndex();
                if (TextUtils.equals(parentFolder1, "RecordMasterScreenshots")
                        || TextUtils.equals(parentFolder1, "Screenshots")
                        || TextUtils.equals(parentFolder1, "RecordMasterEdit")) {
                    resource1Index = 0;
                }
                if (TextUtils.equals(parentFolder2, "RecordMasterScreenshots")
                        || TextUtils.equals(parentFolder2, "Screenshots")
                        || TextUtils.equals(parentFolder2, "RecordMasterEdit")) {
                    resource2Index = 0;
                }
                if (resource1Index > resource2Index) {
                    return 1;
                } else if (resource1Index < resource2Index) {
                    return -1;
                } else {
                    if (imageInfo1.getDateAdded() > imageInfo2.getDateAdded()) {
                        return -1;
                    } else if (imageInfo1.getDateAdded() < imageInfo2.getDateAdded()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    @Override
    public ImageItem createItem(MediaItem item, Cursor cursor) {
        int width = (Integer)getColumnValue(cursor, MediaStore.Images.ImageColumns.WIDTH, 0);
        int height = (Integer)getColumnValue(cursor, MediaStore.Images.ImageColumns.HEIGHT, 0);
        return new ImageItem(item, width, height);
    }

    /**
     * Read by getQuerySelection, so set it before applyQuery.
     */
    public void setBucketPaths(List<String> bucketPaths) {
        this.bucketPaths = bucketPaths;
    }

    public void setIncludeGifs(boolean flag) {
        this.includeGifs = flag;
    }
}
