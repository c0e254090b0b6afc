package com.fenlerex.screen.recorder.picture.picker.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

/**
 * Image entry with pixel size. Width and height are parcelled after the MediaItem fields, in this
 * order.
 */
public class ImageInfo2 extends MediaItem {

    private int width;
    private int height;

    public ImageInfo2() {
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

    public ImageInfo2(MediaItem item, int width, int height) {
        setId(item.getId());
        setPath(item.getPath());
        setDateAdded(item.getDateAdded());
        setIndex(item.getIndex());
        setType(item.getType());
        setDuration(item.getDuration());
        setWidth(width);
        setHeight(height);
    }

    /**
     * Reads width then height, matching writeToParcel.
     */
    protected ImageInfo2(Parcel in) {
        super(in);
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<ImageInfo2> CREATOR = new Parcelable.Creator<ImageInfo2>() {
        @Override
        public ImageInfo2 createFromParcel(Parcel source) {
            return new ImageInfo2(source);
        }

        @Override
        public ImageInfo2[] newArray(int size) {
            return new ImageInfo2[size];
        }
    };
}
