/*
 * Mutable record of one stored media item: row id, file path, creation time, duration, watermark
 * flag, a business attribute and ad fields (set id, id array, name, description, promote-url
 * flag). There is no equals or hashCode override, so instances compare by identity. The row id can
 * only be written, through setRowId, and is read back only in toString.
 */
package com.fenlerex.screen.recorder.provider.entity;

import java.util.Arrays;

public class MediaEntity {

    private int _id;
    private String path;
    private long createTime;
    /**
     * Starts at -1 rather than 0 until setDurationMs is called, which keeps an unset duration
     * distinct from a real zero duration.
     */
    private long durationMs = -1;
    private boolean watermark;
    private int businessAttribute;

    private long adSetId;
    /**
     * The array is stored and returned by reference in setAdId and getAdId, so a caller's later
     * changes to it show through this entity; it stays null until set.
     */
    private long[] adId;
    /**
     * Name and description start as empty strings rather than null, unlike adId.
     */
    private String adName = "";
    private String adDesc = "";
    private boolean submittedPromoteUrl;

    public String getAdDesc() {
        return adDesc;
    }

    public long[] getAdId() {
        return adId;
    }

    public String getAdName() {
        return adName;
    }

    public long getAdSetId() {
        return adSetId;
    }

    public int getBusinessAttribute() {
        return businessAttribute;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getPath() {
        return path;
    }

    public boolean isSubmittedPromoteUrl() {
        return submittedPromoteUrl;
    }

    public boolean isWatermark() {
        return watermark;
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSubmittedPromoteUrl(boolean submittedPromoteUrl) {
        this.submittedPromoteUrl = submittedPromoteUrl;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    @Override
    public String toString() {
        return "MediaEntity{" +
                "_id=" + _id +
                ", path='" + path + '\'' +
                ", createTime=" + createTime +
                ", durationMs=" + durationMs +
                ", watermark=" + watermark +
                ", businessAttribute=" + businessAttribute +
                ", adSetId=" + adSetId +
                ", adId=" + Arrays.toString(adId) +
                ", adName='" + adName + '\'' +
                ", adDesc='" + adDesc + '\'' +
                ", submittedPromoteUrl=" + submittedPromoteUrl +
                '}';
    }

    public void setRowId(int _id) {
        this._id = _id;
    }
}
