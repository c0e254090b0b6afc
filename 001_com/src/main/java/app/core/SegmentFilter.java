/*
 * Holds VideoFilter ranges sorted by lower bound, and reports whether a range overlaps them and
 * which range covers a given time. takeRangeAt discards ranges the time has already passed, so
 * queries should come in rising time order.
 */
package app.core;

import android.util.Pair;

import com.fenlerex.screen.recorder.media.util.LongRangeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SegmentFilter {
    private final List<VideoFilter> ranges;

    public SegmentFilter(List<VideoFilter> ranges) {
        // A null or empty list leaves ranges null, which every method treats as empty.
        if (ranges == null || ranges.isEmpty()) {
            this.ranges = null;
        } else {
            this.ranges = new ArrayList<>(ranges.size());
            this.ranges.addAll(ranges);
            Collections.sort(this.ranges, new Comparator<VideoFilter>() {
                @Override
                public int compare(VideoFilter o1, VideoFilter o2) {
                    long lower1 = LongRangeUtils.lowerBound(o1.range);
                    long lower2 = LongRangeUtils.lowerBound(o2.range);
                    long diff = lower1 - lower2;
                    // The difference is clamped to -1..1 before the int cast, so a gap of
                    // 5,000,000,000 sorts as 1 rather than as a truncated value.
                    return (int) Math.max(Math.min(diff, 1), -1);
                }
            });
        }
    }

    public boolean containsTime(Pair<Long, Long> range) {
        if (ranges == null) {
            return false;
        }
        for (VideoFilter r : ranges) {
            if (LongRangeUtils.overlaps(range, r.range)) {
                return true;
            }
        }
        return false;
    }

    public VideoFilter takeRangeAt(long time) {
        if (ranges == null) {
            return null;
        }
        List<VideoFilter> toRemove = new ArrayList<>();
        VideoFilter res = null;
        for (VideoFilter r : ranges) {
            // Passed ranges are collected and removed after the loop so the list is not changed
            // mid-iteration. The scan stops at the first range that contains the time.
            if (LongRangeUtils.isAfter(time, r.range)) {
                toRemove.add(r);
            } else if (LongRangeUtils.isWithin(time, r.range)) {
                res = r;
                break;
            }
        }
        ranges.removeAll(toRemove);
        return res;
    }

    public void clear() {
        if (ranges != null) {
            ranges.clear();
        }
    }
}
