/*
 * Image entry for the picker: MediaItem's fields plus pixel width and height. ImageLoader builds
 * it from a base item, and it moves between components as a Parcelable.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

public class ImageItem extends MediaItem {

    private int width;
    private int height;

    public ImageItem() {
        super();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Copies the base item's id, path, date, index, type and duration; the base item itself is not
     * kept.
     */
    public ImageItem(MediaItem item, int width, int height) {
        setId(item.getId());
        setPath(item.getPath());
        setDateAdded(item.getDateAdded());
        setIndex(item.getIndex());
        setType(item.getType());
        setDuration(item.getDuration());
        setWidth(width);
        setHeight(height);
    }

    protected ImageItem(Parcel in) {
        super(in);
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
