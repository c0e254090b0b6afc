/*
 * Describes one video file for list display and for passing between Android components: path,
 * names, size, duration, creation time, watermark and repair flags, ad fields, a business
 * attribute, classification, repair state and progress, plus selection and rename flags. It
 * implements Parcelable by writing every field in writeToParcel and reading them back in the same
 * order in the Parcel constructor, which CREATOR calls. Equality and hashing use the path alone.
 * Most fields have setters, but only some have getters.
 */
package com.fenlerex.screen.recorder.provider.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public class VideoInfo implements Parcelable {
    private String path;
    private String fileName;
    private String fileTitle;
    private long fileSize;
    private long durationMs;
    private long createTime;
    private boolean watermark;
    private boolean repaired;
    private long adSetId;
    private long[] adId;
    private String adName;
    private String adDesc;
    /**
     * The default 0 matches neither isPrimaryBusiness (1) nor isSecondaryBusiness (2); any value
     * other than 1 or 2 also answers false to both.
     */
    private int businessAttribute = 0;
    private boolean submittedPromoteUrl;

    // 视频分类
    private int classify;
    // 视频修复
    private int repairState = 0;
    private int repairProgress;

    private boolean selected;
    /**
     * Neither this flag nor selected has a setter in this class; they keep their defaults, or
     * whatever came in from a parcel, and are carried through parcels as is.
     */
    private boolean canRename = true;

    public String getAdDesc() {
        return adDesc;
    }

    public long[] getAdId() {
        return adId;
    }

    public long getAdSetId() {
        return adSetId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Exact class comparison rather than instanceof, and only path is compared, so entries
        // that differ in every other field still count as equal.
        if (object == null || VideoInfo.class != object.getClass()) return false;
        VideoInfo videoInfo = (VideoInfo) object;
        return Objects.equals(path, videoInfo.path);
    }

    public String getPath() {
        return path;
    }

    public boolean isPrimaryBusiness() {
        return businessAttribute == 1;
    }

    public boolean isSecondaryBusiness() {
        return businessAttribute == 2;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setAdId(long[] adId) {
        this.adId = adId;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdSetId(long adSetId) {
        this.adSetId = adSetId;
    }

    public void setBusinessAttribute(int businessAttribute) {
        this.businessAttribute = businessAttribute;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRepaired(boolean repaired) {
        this.repaired = repaired;
    }

    public void setSubmittedPromoteUrl(boolean submittedPromoteUrl) {
        this.submittedPromoteUrl = submittedPromoteUrl;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "path='" + path + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileTitle='" + fileTitle + '\'' +
                ", fileSize=" + fileSize +
                ", durationMs=" + durationMs +
                ", createTime=" + createTime +
                ", watermark=" + watermark +
                ", repaired=" + repaired +
                ", adSetId=" + adSetId +
                ", adId=" + Arrays.toString(adId) +
                ", adName='" + adName + '\'' +
                ", adDesc='" + adDesc + '\'' +
                ", businessAttribute=" + businessAttribute +
                ", submittedPromoteUrl=" + submittedPromoteUrl +
                ", classify=" + classify +
                ", repairState=" + repairState +
                ", repairProgress=" + repairProgress +
                ", selected=" + selected +
                ", canRename=" + canRename +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the read order in VideoInfo(Parcel): a
        // Parcel carries no field names, so adding, removing or reordering a field on one side
        // only shifts every later read onto the wrong values.
        dest.writeString(this.path);
        dest.writeString(this.fileName);
        dest.writeString(this.fileTitle);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.durationMs);
        dest.writeLong(this.createTime);
        // Booleans travel as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.watermark ? (byte) 1 : (byte) 0);
        dest.writeByte(this.repaired ? (byte) 1 : (byte) 0);
        dest.writeLong(this.adSetId);
        // writeLongArray accepts a null array, and createLongArray on the reading side returns
        // null again, so an unset adId survives the round trip.
        dest.writeLongArray(this.adId);
        dest.writeString(this.adName);
        dest.writeString(this.adDesc);
        dest.writeInt(this.businessAttribute);
        dest.writeByte(this.submittedPromoteUrl ? (byte) 1 : (byte) 0);
        dest.writeInt(this.classify);
        dest.writeInt(this.repairState);
        dest.writeInt(this.repairProgress);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canRename ? (byte) 1 : (byte) 0);
    }

    /**
     * No-arg constructor for building an instance field by field through the setters; fields keep
     * their declared defaults, such as businessAttribute 0, repairState 0 and canRename true.
     */
    public VideoInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; it is protected, so outside
     * code creates instances from parcels through CREATOR.
     */
    protected VideoInfo(Parcel in) {
        this.path = in.readString();
        this.fileName = in.readString();
        this.fileTitle = in.readString();
        this.fileSize = in.readLong();
        this.durationMs = in.readLong();
        this.createTime = in.readLong();
        this.watermark = in.readByte() != 0;
        this.repaired = in.readByte() != 0;
        this.adSetId = in.readLong();
        this.adId = in.createLongArray();
        this.adName = in.readString();
        this.adDesc = in.readString();
        this.businessAttribute = in.readInt();
        this.submittedPromoteUrl = in.readByte() != 0;
        this.classify = in.readInt();
        this.repairState = in.readInt();
        this.repairProgress = in.readInt();
        this.selected = in.readByte() != 0;
        this.canRename = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling a VideoInfo;
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
