/*
 * Holds the media items of one bucket, with its id, name, cover path and position. Equality and
 * hashing use the bucket id and name together, so a group can be found by bucket in hash-based
 * collections. items is a live list: getItems returns it and setItems stores the given list, with
 * no copy.
 */
package com.fenlerex.screen.recorder.picture.picker.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaGroups are used to group MediaItems by bucket.
 */

public class MediaGroup<T extends MediaItem> implements Indexed {
    private String bucketId;
    private String bucketName;

    private String coverPath;
    private int index;
    /**
     * Protected so that SortableGroup can append to it and sort it in place.
     */
    protected List<T> items = new ArrayList<>();


    @Override
    public int getIndex() {
        return index;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getBucketId() {
        return bucketId;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaGroup)) return false;

        MediaGroup<?> group = (MediaGroup<?>) o;

        // A group with an empty or null bucket id is equal only to itself; when both ids are
        // present, the id and the name must both match, and two null names count as a match.
        boolean hasId = !TextUtils.isEmpty(bucketId);
        boolean comparesId = !TextUtils.isEmpty(group.bucketId);

        if (hasId && comparesId) {
            if (!TextUtils.equals(bucketId, group.bucketId))
                return false;

            return TextUtils.equals(bucketName, group.bucketName);
        } else {
            return false;
        }
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @Override
    public int hashCode() {
        // Empty parts are left out of the hash, which stays consistent with equals: id "a" with no
        // name hashes to "a".hashCode(), and id "a" with name "b" to "a".hashCode() * 31 +
        // "b".hashCode().
        if (TextUtils.isEmpty(bucketId)) {
            if (TextUtils.isEmpty(bucketName)) {
                return 0;
            } else {
                return bucketName.hashCode();
            }
        } else {
            int result = bucketId.hashCode();
            if (TextUtils.isEmpty(bucketName)) {
                return result;
            } else {
                return result * 31 + bucketName.hashCode();
            }
        }
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setTimestamp(long timestamp) {
        // The timestamp is not kept.
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
