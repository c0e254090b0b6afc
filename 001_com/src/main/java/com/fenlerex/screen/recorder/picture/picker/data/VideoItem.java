/*
 * Adds a display name, byte size and pixel size to a media item for videos. The main constructor
 * copies the base fields from an existing item, then sets the video fields and trims the name at
 * ".mp4". Parceling keeps the base fields first and the four video fields after them, in one fixed
 * order.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.DebugFlags;

public class VideoItem extends MediaItem {
    private String name;
    private long size;
    private int width;
    private int height;

    /**
     * Runs on the base no-argument constructor, so every base field comes from rawItem through
     * setters, and rawItem must not be null.
     */
    public VideoItem(MediaItem rawItem, String name, long size, int width, int height) {
        setId(rawItem.getId());
        setPath(rawItem.getPath());
        setDateAdded(rawItem.getDateAdded());
        setIndex(rawItem.getIndex());
        setType(rawItem.getType());
        setDuration(rawItem.getDuration());

        setWidth(width);
        setHeight(height);
        // Strip extension
        setName(stripExtension(name));
        setSize(size);
    }

    /**
     * Cuts at the first ".mp4" found anywhere, not only at the end: "clip.mp4" becomes "clip",
     * "a.mp4.bak" becomes "a", and a name without it is returned unchanged. A null name throws
     * inside indexOf; the exception is caught and null is returned.
     */
    private String stripExtension(String name) {
       try {
            int index = name.indexOf(".mp4");
            if (index != -1) {
                name = name.substring(0, index);
            }
        } catch (StringIndexOutOfBoundsException | NullPointerException e) {
            if (DebugFlags.debugEnabled) e.printStackTrace();
        }
        return name;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public long getSize() {
        return size;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The superclass writes the base fields first; the parcel constructor below must read name,
     * size, width and height in this same order and with these same types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    protected VideoItem(Parcel in) {
        super(in);
        name = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
