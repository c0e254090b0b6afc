/*
 * A media item, video or image, described by its id, name, path, size, timing and format details
 * and passed between Android components as a Parcelable. Getters and setters hold the state;
 * isImage and isVideo classify by MIME type, and getCoverPath falls back to the item's own path.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR uses that constructor to rebuild instances.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaClip implements Parcelable {

    private long id;
    private String name;
    private String path;
    private long dateAdded;
    private long duration;
    private String mimeType;
    private int width;
    private int height;
    private long size;
    private int bitrate;
    private int frameCount;
    private String label;
    private int fps;
    // picker-only: the grid cell type (0 video, 1 image, 2 either), where the file lies, and for a
    // folder entry its cover and item count
    private String title;
    private int itemType;
    private String folderName;
    private int sourceType;
    private String coverPath;
    private int count;
    private int sortOrder;

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public long getSize() {
        return this.size;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public String getLabel() {
        return this.label;
    }

    public int getFps() {
        return this.fps;
    }

    public int getHeight() {
        return this.height;
    }

    public long getId() {
        return this.id;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getName() {
        return this.name;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public String getPath() {
        return this.path;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * True when the MIME type contains "image" ignoring case, e.g. "image/jpeg" or "IMAGE/PNG"; a
     * null or empty type gives false.
     */
    public boolean isImage() {
        return !TextUtils.isEmpty(this.mimeType) && this.mimeType.toLowerCase().contains("image");
    }

    /**
     * Same test for "video": "Video/MP4" lowercases to "video/mp4" and matches, while a null type
     * gives false without reaching toLowerCase.
     */
    public boolean isVideo() {
        return !TextUtils.isEmpty(this.mimeType) && this.mimeType.toLowerCase().contains("video");
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * A folder's cover, or for a single item its own file.
     */
    public String getCoverPath() {
        return coverPath != null ? coverPath : path;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // Only these thirteen fields are written; the picker fields (title, itemType, folderName,
        // sourceType, coverPath, count, sortOrder) are not, so an instance rebuilt from a parcel
        // has them at their defaults. frameCount comes before label and bitrate after it, unlike
        // the declaration order, and the Parcel constructor must follow this sequence.
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.path);
        parcel.writeLong(this.dateAdded);
        parcel.writeLong(this.duration);
        parcel.writeString(this.mimeType);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeLong(this.size);
        parcel.writeInt(this.frameCount);
        parcel.writeString(this.label);
        parcel.writeInt(this.bitrate);
        parcel.writeInt(this.fps);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one side must
     * be mirrored in the other, or values land in the wrong fields.
     */
    protected MediaClip(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.path = in.readString();
        this.dateAdded = in.readLong();
        this.duration = in.readLong();
        this.mimeType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.size = in.readLong();
        this.frameCount = in.readInt();
        this.label = in.readString();
        this.bitrate = in.readInt();
        this.fps = in.readInt();
    }

    /**
     * Empty item whose fields start at zero or null, to be filled through the setters.
     */
    public MediaClip() {
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray gives an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator<MediaClip> CREATOR = new Parcelable.Creator<MediaClip>() {
        @Override // android.os.Parcelable.Creator
        public MediaClip createFromParcel(Parcel source) {
            return new MediaClip(source);
        }

        @Override // android.os.Parcelable.Creator
        public MediaClip[] newArray(int size) {
            return new MediaClip[size];
        }
    };
}
