/*
 * Describes one pickable media file: id, path, list position, date added, duration and an image,
 * video or audio type. Identity rests on id alone through equals and hashCode, so two items with
 * the same id match whatever their paths. The Parcelable members write and read the scalar fields
 * in one fixed order, so items can travel in Bundles and Intents.
 */
package com.fenlerex.screen.recorder.picture.picker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Indexed, Parcelable {
    private int id;
    private String path;
    private int index;
    private long dateAdded;
    private MediaType type;
    private long duration;

    public enum MediaType {
        /**
         * Each constant carries a fixed int in value, 0 to 3 in declaration order.
         */
        IMAGE(0), VIDEO(1), AUDIO(2), INVALID(3);

        public int value;

        MediaType(int value) {
            this.value = value;
        }
    }

    /**
     * Reads in the order writeToParcel writes: id, path, index, dateAdded, duration. A subclass
     * calls this first, then reads its own fields.
     */
    protected MediaItem(Parcel in) {
        id = in.readInt();
        path = in.readString();
        index = in.readInt();
        dateAdded = in.readLong();
        duration = in.readLong();
    }

    @Override
    public int getIndex() {
        return index;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaItem)) return false;

        MediaItem mediaItem = (MediaItem) o;

        // Only id is compared, which matches hashCode returning id directly.
        return id == mediaItem.id;

    }

    public MediaType getType() {
        return type;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeInt(index);
        dest.writeLong(dateAdded);
        dest.writeLong(duration);
    }

    /**
     * Duration is not a parameter; it stays 0 until setDuration is called.
     */
    public MediaItem(int id, String path, int index, long dateAdded, MediaType type) {
        this.id = id;
        this.path = path;
        this.index = index;
        this.dateAdded = dateAdded;
        this.type = type;
    }

    /**
     * Used by subclasses such as VideoItem, which then fill every field through setters.
     */
    public MediaItem() {
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
