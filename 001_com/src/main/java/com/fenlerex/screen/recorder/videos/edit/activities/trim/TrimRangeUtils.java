/*
 * Static helpers that convert times between source and edited timelines through TimelineMapper.
 * When a trim or remove-middle range changes, they also rewrite each music item's left and right
 * positions so the items follow the new range. The apply methods change the passed
 * VideoEditPlayerInfo in place and read its current trim or remove-middle info as the old range,
 * so they must run before that info is overwritten.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.trim;

import app.core.TimelineMapper;
import app.core.VideoEditPlayerInfo;

/**
 * 裁剪范围工具类
 */
public class TrimRangeUtils {
    public static long mapTimeWithCuts(VideoEditPlayerInfo playerInfo, long sourceTime) {
        // With no player info there is nothing to map through, so the time comes back unchanged.
        if (playerInfo == null) {
            return sourceTime;
        }
        return TimelineMapper.getEffectiveDurationOf(playerInfo, sourceTime);
    }

    /**
     * Converts a source time to timeline time and clamps it to 0..timelineDuration; with no player
     * info the input comes back unclamped.
     */
    public static long clampTime(VideoEditPlayerInfo playerInfo, long sourceTime, long timelineDuration) {
        if (playerInfo == null) {
            return sourceTime;
        }
        // Example with a timeline duration of 5000: a mapped time of 6200 becomes 5000 and -30
        // becomes 0.
        long timelineTime = TimelineMapper.toTimelineTime(playerInfo, sourceTime);
        if (timelineTime < 0) {
            timelineTime = 0;
        }
        if (timelineTime > timelineDuration) {
            timelineTime = timelineDuration;
        }
        return timelineTime;
    }

    public static void applyTrimRange(VideoEditPlayerInfo playerInfo, int rangeStart, int rangeEnd) {
        // playerInfo is dereferenced without a null check here, unlike in the two methods above;
        // with no music list the method returns before any trim info is created.
        if (playerInfo.musicInfo == null || playerInfo.musicInfo.musics == null) {
            return;
        }

        if (playerInfo.trimInfo == null) {
            playerInfo.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        }

        VideoEditPlayerInfo.TrimInfo trimInfo = playerInfo.trimInfo;
        // trimInfo holds the old range, or an empty one if none existed, and trim holds the new
        // range. Each music bound is first measured against the old range and then turned back
        // into source time against the new one.
        VideoEditPlayerInfo.TrimInfo trim = new VideoEditPlayerInfo.TrimInfo();
        trim.startTime = rangeStart;
        trim.endTime = rangeEnd;

        for (VideoEditPlayerInfo.MusicItem music : playerInfo.musicInfo.musics) {
            music.positionLeft = TimelineMapper.toSourceTimeWithTrim(trim, TimelineMapper.getTrimmedDurationAt(trimInfo, music.positionLeft, playerInfo.speedInfo), playerInfo.speedInfo);
            music.positionRight = TimelineMapper.toSourceTimeWithTrim(trim, TimelineMapper.getTrimmedDurationAt(trimInfo, music.positionRight, playerInfo.speedInfo), playerInfo.speedInfo);
        }
    }

    public static void applyRemoveRange(VideoEditPlayerInfo playerInfo, int rangeStart, int rangeEnd) {
        if (playerInfo.musicInfo == null || playerInfo.musicInfo.musics == null) {
            return;
        }

        if (playerInfo.removeMidInfo == null) {
            playerInfo.removeMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
        }

        // The same two-step remap as applyTrimRange, measured against the current remove-middle
        // range and rebuilt against the new one.
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = playerInfo.removeMidInfo;
        VideoEditPlayerInfo.RemoveMidInfo removeMid = new VideoEditPlayerInfo.RemoveMidInfo();
        removeMid.startTime = rangeStart;
        removeMid.endTime = rangeEnd;

        for (VideoEditPlayerInfo.MusicItem music : playerInfo.musicInfo.musics) {
            music.positionLeft = TimelineMapper.toSourceTimeWithRemoveMid(removeMid, TimelineMapper.getRemovedMidDuration(removeMidInfo, music.positionLeft, playerInfo.speedInfo), playerInfo.speedInfo);
            music.positionRight = TimelineMapper.toSourceTimeWithRemoveMid(removeMid, TimelineMapper.getRemovedMidDuration(removeMidInfo, music.positionRight, playerInfo.speedInfo), playerInfo.speedInfo);
        }
    }
}
