/*
 * Stateless helpers that locate a background-music item by a time and compare two items; each item
 * is identified only by its positionLeft and positionRight bounds.
 */
package com.fenlerex.screen.recorder.videos.edit.player;

import app.core.VideoEditPlayerInfo;

import java.util.List;

public class TrackUtils {
    /**
     * Returns the first item in list order that covers the time, or null when none does; the list
     * itself must not be null.
     */
    public static VideoEditPlayerInfo.MusicItem findTrackAt(List<VideoEditPlayerInfo.MusicItem> tracks, int time){
        VideoEditPlayerInfo.MusicItem ret = null;
        for (VideoEditPlayerInfo.MusicItem item : tracks){
            if (isTimeInTrack(item, time)){
                ret = item;
                break;
            }
        }
        return ret;
    }

    public static boolean isTimeInTrack(VideoEditPlayerInfo.MusicItem track, int time) {
        if (track == null){
            return false;
        }
        // Both bounds are inclusive, so an item spanning 2000 to 5000 matches both 2000 and 5000.
        return time >= track.positionLeft && time <= track.positionRight;
    }

    /**
     * Items are equal here when their bounds match, even if their paths or volumes differ; either
     * argument being null gives false.
     */
    public static boolean isSameTrack(VideoEditPlayerInfo.MusicItem track1, VideoEditPlayerInfo.MusicItem track2) {
        return track1 != null && track2 != null
                && track1.positionLeft == track2.positionLeft
                && track1.positionRight == track2.positionRight;
    }
}
