/*
 * Holds one audio entry for the picker: the MediaItem base fields plus display name, audio
 * duration, album id and a validity flag, with playback state, download state, group id, rank and
 * size kept alongside. AudioLoader builds instances through the copying constructor. Parcelable
 * support lets an entry move between components, but only the four audio fields are written after
 * the superclass data. The other fields are not carried across a parcel and take their initial
 * values on the receiving side.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

public class AudioInfo extends MediaItem {

    public enum State {
        PREPARED,
        PLAYING,
        STOPPED,
        ERROR
    }

    public enum DownloadState {
        PREPARED,
        DOWNLOADING,
        COMPLETED
    }

    /**
     * New entries start STOPPED with download COMPLETED, and neither constructor changes these.
     */
    private State state = State.STOPPED;
    private DownloadState downloadState = DownloadState.COMPLETED;
    private int groupId;

    private String displayName;
    private long audioDuration;
    private int albumId;
    private int rank;
    private boolean valid;
    private long size;

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof AudioInfo)) {
            return false;
        } else {
            AudioInfo other = (AudioInfo) obj;
            boolean equal = false;
            if (getId() == other.getId() && TextUtils.equals(getDisplayName(), other.getDisplayName())) {
                equal = true;
            }
            return equal;
        }
    }

    public int getAlbumId() {
        return this.albumId;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public int getRank() {
        return this.rank;
    }

    public DownloadState getDownloadState() {
        return this.downloadState;
    }

    public long getAudioDuration() {
        return this.audioDuration;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public State getState() {
        return this.state;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public AudioInfo(MediaItem item, String displayName, long audioDuration, int albumId, boolean valid) {
        setId(item.getId());
        setPath(item.getPath());
        setDateAdded(item.getDateAdded());
        setIndex(item.getIndex());
        setType(item.getType());
        setDuration(item.getDuration());
        setDisplayName(displayName);
        setAudioDuration(audioDuration);
        setAlbumId(albumId);
        setValid(valid);
    }

    public AudioInfo() { }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(displayName);
        dest.writeLong(audioDuration);
        dest.writeInt(albumId);
        dest.writeByte((byte) (valid ? 1 : 0));
    }

    /**
     * Reads back in the same order as writeToParcel; any nonzero byte restores valid as true.
     */
    protected AudioInfo(Parcel in) {
        super(in);
        displayName = in.readString();
        audioDuration = in.readLong();
        albumId = in.readInt();
        valid = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel source) {
            return new AudioInfo(source);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
