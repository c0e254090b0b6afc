/*
 * Converts source time spans into playback durations using speed segments sorted by the lower
 * bound of their range. Time inside a segment counts as its length divided by the segment's speed;
 * time outside any segment counts at speed 1. advanceTo keeps a running total in lastPosition and
 * accumulatedTime, so its results depend on the order of calls. getAdjustedDuration and getSpeedAt
 * keep no state.
 */
package app.core;

import android.util.Pair;

import com.fenlerex.screen.recorder.media.util.LongRangeUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpeedController {
    private long accumulatedTime;
    private long lastPosition;
    private final List<SpeedPoint> segments;

    public SpeedController(List<SpeedPoint> points) {
        // A null or empty list leaves segments null, and every query treats that as constant speed
        // 1.
        if (points != null && !points.isEmpty()) {
            this.segments = new ArrayList<>(points.size());
            this.segments.addAll(points);
            Collections.sort(this.segments, new Comparator<SpeedPoint>() {
                @Override
                public int compare(SpeedPoint p1, SpeedPoint p2) {
                    // The long difference is clamped to -1..1 before the int cast, so a large gap
                    // cannot overflow into the wrong sign.
                    return (int) Math.max(Math.min(LongRangeUtils.lowerBound(p1.range) - LongRangeUtils.lowerBound(p2.range), 1L), -1L);
                }
            });
            return;
        }
        this.segments = null;
    }

    /**
     * Example: one segment (200, 600) at speed 2 over the span 0 to 1000 counts the 200 before it
     * unchanged and the 400 inside it as 200, and the loop's tail adds the last 400, giving 800.
     */
    public long getAdjustedDuration(long inPoint, long outPoint) {
        if (inPoint >= outPoint) {
            return 0;
        }

        if (this.segments == null || this.segments.isEmpty()) {
            return outPoint - inPoint;
        }

        long currentPos = inPoint;
        long adjustedDuration = 0;

        for (SpeedPoint seg : this.segments) {
            // A segment without a range covers all remaining time at its speed and ends the walk.
            if (seg.range == null) {
                adjustedDuration += (long) ((outPoint - currentPos) / seg.speed);
                currentPos = outPoint;
                break;
            }

            long segEnd = Math.min(seg.range.second, outPoint);

            if (LongRangeUtils.isWithin(currentPos, seg.range)) {
                adjustedDuration += (long) ((segEnd - currentPos) / seg.speed);
                currentPos = segEnd;
            } else if (seg.range.first >= currentPos && seg.range.first < outPoint) {
                adjustedDuration += seg.range.first - currentPos;
                currentPos = segEnd;
                adjustedDuration += (long) ((segEnd - seg.range.first) / seg.speed);
            } else if (seg.range.first >= outPoint) {
                adjustedDuration += outPoint - currentPos;
                currentPos = segEnd;
            }

            if (segEnd >= outPoint) {
                break;
            }
        }

        if (currentPos < outPoint) {
            adjustedDuration += outPoint - currentPos;
        }

        return adjustedDuration;
    }

    public boolean isSpeedUpSignificant(long startTime, long endTime) {
        if (startTime >= endTime) {
            return false;
        }

        long oriDur = endTime - startTime;
        long speedDur = getAdjustedDuration(startTime, endTime);
        MediaLog.logInfo("SpeedHelper", "oriDur:" + oriDur + " speedDur:" + speedDur);
        // The threshold uses integer arithmetic: for 1000 it is 666, so an adjusted 800 is not
        // significant.
        return speedDur < oriDur * 2 / 3;
    }

    public float getSpeedAt(long time) {
        if (this.segments == null) {
            return 1.0f;
        }

        for (SpeedPoint seg : this.segments) {
            if (LongRangeUtils.isWithin(time, seg.range)) {
                return seg.speed;
            }
        }

        return 1.0f;
    }

    /**
     * The whole step since the last call is divided by the speed at the target point only, and
     * because of the absolute value, moving backward also adds time. From lastPosition 0,
     * advanceTo(1000) at speed 2 returns 500.
     */
    public long advanceTo(long targetPos) {
        float speed = getSpeedAt(targetPos);
        long timeDelta = Math.abs(targetPos - this.lastPosition);

        this.accumulatedTime = (long) (this.accumulatedTime + timeDelta / speed);
        this.lastPosition = targetPos;

        return this.accumulatedTime;
    }
}
