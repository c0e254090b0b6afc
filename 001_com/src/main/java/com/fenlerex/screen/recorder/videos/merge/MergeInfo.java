/*
 * Carries one media item through preview and merge: its path, MIME type, pixel size, original and
 * trimmed durations, a trim range and an integer type. isVideo and isImage classify the item by
 * MIME type, and VideoMerger turns the range into stitch sources. size and createTime are only
 * read back by toString.
 */
package com.fenlerex.screen.recorder.videos.merge;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

public class MergeInfo {
    private long uniqueId;
    private String path;
    private long size;
    private String mimeType;
    private long createTime;
    private int width;
    private int height;
    private long oriDuration;
    private long duration;
    /**
     * Start and end of the trim. VideoMerger multiplies both by 1000 and skips any item whose
     * range is null, has a null end, or has first greater than second.
     */
    private Pair<Long, Long> range;
    /**
     * The preview activity leaves items of type 1 out of playback and merges only items of type 2.
     */
    private int type;

    /**
     * Unique id for distinguish each item
     */
    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isVideo() {
        // The match is a case-insensitive substring check, so "VIDEO/MP4" counts as video. A null
        // or empty MIME type makes both isVideo and isImage false.
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().contains("video");
    }

    public boolean isImage() {
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().contains("image");
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Get original media's duration
     */
    public long getOriDuration() {
        return oriDuration;
    }

    public void setOriDuration(long oriDuration) {
        this.oriDuration = oriDuration;
    }

    /**
     * Get actual duration after trim
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Pair<Long, Long> getRange() {
        return range;
    }

    public void setRange(Pair<Long, Long> range) {
        this.range = range;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        return "MergeInfo{" +
                "uniqueId=" + uniqueId +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", mimeType='" + mimeType + '\'' +
                ", createTime=" + createTime +
                ", width=" + width +
                ", height=" + height +
                ", oriDuration=" + oriDuration +
                ", duration=" + duration +
                ", range=" + range +
                ", type=" + type +
                '}';
    }
}
