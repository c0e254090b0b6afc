package app.core;

import java.util.List;

/**
 * Maps times between the source video and the edited (output) timeline. A source time first loses
 * the cut parts (trim keeps [start, end], remove-mid drops [start, end]; trim takes precedence);
 * speed segments, given in source time as the speed tool stores them, stretch or shrink each part.
 * All times are in milliseconds. toTimelineTime, getTrimmedDurationAt and
 * getRemovedMidDuration take a source-video position onto the edited timeline (the player's
 * progress, the tools' bars); toSourceTimeOf and the toSourceTimeWith methods take a timeline time
 * back to the source position that is played, sought and stored.
 */
public class TimelineMapper {

    /**
     * Rounds time to a 100 ms step, at most max.
     */
    public static long alignToHundred(long time, long max) {
        long aligned = (time + 50) / 100 * 100;
        return Math.min(aligned, max);
    }

    /**
     * The speed of the segment holding progress, or 1 outside every segment.
     */
    public static float getSpeedAt(long progress, List<VideoEditPlayerInfo.SpeedItem> segments) {
        if (segments != null) {
            for (VideoEditPlayerInfo.SpeedItem item : segments) {
                if (progress >= item.startTime && progress < item.endTime && item.speed > 0) {
                    return item.speed;
                }
            }
        }
        return 1f;
    }

    public static long getEffectiveDurationOf(VideoEditPlayerInfo info, long duration) {
        return getEffectiveDuration(info.trimInfo, info.removeMidInfo, info.speedInfo, duration);
    }

    /**
     * The output length of a source video of the given duration.
     */
    public static long getEffectiveDuration(VideoEditPlayerInfo.TrimInfo trimInfo,
            VideoEditPlayerInfo.RemoveMidInfo removeMidInfo, VideoEditPlayerInfo.SpeedInfo speedInfo, long duration) {
        if (trimInfo != null) {
            return getTrimmedDuration(trimInfo, speedInfo);
        }
        if (removeMidInfo != null) {
            return getDurationAfterRemoveMid(removeMidInfo, duration, speedInfo);
        }
        return cutToOutput(duration, speedInfo);
    }

    public static long getTrimmedDuration(VideoEditPlayerInfo.TrimInfo trimInfo, VideoEditPlayerInfo.SpeedInfo speedInfo) {
        return cutToOutput(trimInfo.endTime, speedInfo) - cutToOutput(trimInfo.startTime, speedInfo);
    }

    public static long getDurationAfterRemoveMid(VideoEditPlayerInfo.RemoveMidInfo removeMidInfo, long duration,
            VideoEditPlayerInfo.SpeedInfo speedInfo) {
        return cutToOutput(duration, speedInfo) - removedLength(removeMidInfo, speedInfo);
    }

    /**
     * Output timeline time to source time, through the project's cut and speed.
     */
    public static long toSourceTimeOf(VideoEditPlayerInfo info, long timelineTime) {
        if (info.trimInfo != null) {
            return toSourceTimeWithTrim(info.trimInfo, timelineTime, info.speedInfo);
        }
        if (info.removeMidInfo != null) {
            return toSourceTimeWithRemoveMid(info.removeMidInfo, timelineTime, info.speedInfo);
        }
        return outputToCut(timelineTime, info.speedInfo);
    }

    /**
     * Source time to output timeline time, through the project's cut and speed.
     */
    public static long toTimelineTime(VideoEditPlayerInfo info, long sourceTime) {
        if (info.trimInfo != null) {
            return getTrimmedDurationAt(info.trimInfo, sourceTime, info.speedInfo);
        }
        if (info.removeMidInfo != null) {
            return getRemovedMidDuration(info.removeMidInfo, sourceTime, info.speedInfo);
        }
        return cutToOutput(sourceTime, info.speedInfo);
    }

    /**
     * Output time to source time when the video is trimmed to [startTime, endTime].
     */
    public static long toSourceTimeWithTrim(VideoEditPlayerInfo.TrimInfo trimInfo, long timelineTime,
            VideoEditPlayerInfo.SpeedInfo speedInfo) {
        return outputToCut(timelineTime + cutToOutput(trimInfo.startTime, speedInfo), speedInfo);
    }

    public static long getTrimmedDurationAt(VideoEditPlayerInfo.TrimInfo trimInfo, long sourceTime,
            VideoEditPlayerInfo.SpeedInfo speedInfo) {
        return cutToOutput(sourceTime, speedInfo) - cutToOutput(trimInfo.startTime, speedInfo);
    }

    /**
     * Output time to source time when [startTime, endTime] is cut out of the video.
     */
    public static long toSourceTimeWithRemoveMid(VideoEditPlayerInfo.RemoveMidInfo removeMidInfo, long timelineTime,
            VideoEditPlayerInfo.SpeedInfo speedInfo) {
        return timelineTime < cutToOutput(removeMidInfo.startTime, speedInfo) ? outputToCut(timelineTime, speedInfo)
                : outputToCut(timelineTime + removedLength(removeMidInfo, speedInfo), speedInfo);
    }

    public static long getRemovedMidDuration(VideoEditPlayerInfo.RemoveMidInfo removeMidInfo, long sourceTime,
            VideoEditPlayerInfo.SpeedInfo speedInfo) {
        if (sourceTime < removeMidInfo.startTime) {
            return cutToOutput(sourceTime, speedInfo);
        } else if (sourceTime < removeMidInfo.endTime) {
            return cutToOutput(removeMidInfo.startTime, speedInfo);
        }
        return cutToOutput(sourceTime, speedInfo) - removedLength(removeMidInfo, speedInfo);
    }

    // How long the removed part would have played.
    private static long removedLength(VideoEditPlayerInfo.RemoveMidInfo removeMidInfo, VideoEditPlayerInfo.SpeedInfo speedInfo) {
        return cutToOutput(removeMidInfo.endTime, speedInfo) - cutToOutput(removeMidInfo.startTime, speedInfo);
    }

    // Source time to played time: each speed segment's part before it lasts length / speed.
    private static long cutToOutput(long cut, VideoEditPlayerInfo.SpeedInfo speedInfo) {
        if (speedInfo == null || speedInfo.speeds == null) {
            return cut;
        }
        double out = cut;
        for (VideoEditPlayerInfo.SpeedItem item : speedInfo.speeds) {
            long covered = Math.min(cut, item.endTime) - item.startTime;
            if (covered > 0 && item.speed > 0) {
                out += covered / (double) item.speed - covered;
            }
        }
        return Math.round(out);
    }

    // Played time to source time, the inverse of cutToOutput: walks the segments in time order.
    private static long outputToCut(long output, VideoEditPlayerInfo.SpeedInfo speedInfo) {
        if (speedInfo == null || speedInfo.speeds == null) {
            return output;
        }
        List<VideoEditPlayerInfo.SpeedItem> items = new java.util.ArrayList<>(speedInfo.speeds);
        java.util.Collections.sort(items, (a, b) -> Long.compare(a.startTime, b.startTime));
        double cutPos = 0;
        double remaining = output;
        for (VideoEditPlayerInfo.SpeedItem item : items) {
            if (item.speed <= 0 || item.endTime <= cutPos) {
                continue;
            }
            double gap = item.startTime - cutPos;
            if (gap > 0) {
                if (remaining <= gap) {
                    return Math.round(cutPos + remaining);
                }
                remaining -= gap;
                cutPos = item.startTime;
            }
            double scaled = (item.endTime - cutPos) / item.speed;
            if (remaining <= scaled) {
                return Math.round(cutPos + remaining * item.speed);
            }
            remaining -= scaled;
            cutPos = item.endTime;
        }
        return Math.round(cutPos + remaining);
    }
}
