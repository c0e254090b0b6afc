/*
 * Keeps a copy of frame entries sorted by range start and hands out the ones that apply at a given
 * time. The constructor stamps each entry with its input position, so ready entries can be
 * returned in input order. takeReady uses the start order to stop scanning early and drops expired
 * entries as it goes. seekTrack and getTrackDuration share the first VideoAdGrabber source, cached
 * in activeTrack, which clear resets.
 */
package app.core;

import android.util.Pair;

import com.fenlerex.screen.recorder.media.util.LongRangeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdPlacement {
    /**
     * Null when the constructor got a null or empty list; each method checks this before touching
     * it.
     */
    private final List<MediaFrameInfo> entries;
    private Comparator<MediaFrameInfo> indexComparator;
    private VideoAdGrabber activeTrack;

    public AdPlacement(List<MediaFrameInfo> placements) {
        if (placements != null && !placements.isEmpty()) {
            entries = new ArrayList<>(placements.size());
            entries.addAll(placements);
            for (int i = 0; i < placements.size(); ++i) {
                // The stamp is written on the shared entry objects, so the sorted copy sees it
                // too.
                placements.get(i).rotationCount = i;
            }
            // sort by range start
            Collections.sort(entries, new Comparator<MediaFrameInfo>() {
                @Override
                public int compare(MediaFrameInfo a, MediaFrameInfo b) {
                    // Clamping the long difference to -1..1 before the int cast stops large gaps,
                    // such as 3,000,000,000 us, from wrapping to the wrong sign.
                    return (int) Math.max(Math.min(
                            LongRangeUtils.lowerBound(a.rangeUs) -
                                    LongRangeUtils.lowerBound(b.rangeUs), 1), -1);
                }
            });
            indexComparator = new Comparator<MediaFrameInfo>() {
                @Override
                public int compare(MediaFrameInfo a, MediaFrameInfo b) {
                    return Math.max(Math.min(a.rotationCount - b.rotationCount, 1), -1);
                }
            };
        } else {
            entries = null;
        }
    }

    private VideoAdGrabber findTrack() {
        if (entries == null)
            return null;
        for (MediaFrameInfo m : entries) {
            if (m.src instanceof VideoAdGrabber)
                return (VideoAdGrabber) m.src;
        }
        return null;
    }

    public long getTrackDuration() {
        activeTrack = findTrack();
        if (activeTrack != null) {
            return activeTrack.getFrameDurationUs();
        }
        // -1 means no entry has a VideoAdGrabber source.
        return -1;
    }

    public boolean containsRange(Pair<Long, Long> range) {
        if (entries == null)
            return false;
        for (MediaFrameInfo m : entries) {
            if (LongRangeUtils.overlaps(range, m.rangeUs))
                return true;
        }
        return false;
    }

    public boolean seekTrack(long timeUs) {
        if (activeTrack == null)
            activeTrack = findTrack();
        if (activeTrack != null)
            activeTrack.checkAdTime(timeUs);
        // Returns true whether or not a source was found.
        return true;
    }

    public List<MediaFrameInfo> takeReady(long timeUs) {
        if (entries == null)
            return null;
        List<MediaFrameInfo> removal = new ArrayList<MediaFrameInfo>();
        List<MediaFrameInfo> target = new ArrayList<MediaFrameInfo>();
        for (MediaFrameInfo m : entries) {
            if (LongRangeUtils.isAfter(timeUs, m.rangeUs)) {
                // considered invalid, needs to be removed
                removal.add(m);
            } else if (LongRangeUtils.isWithin(timeUs, m.rangeUs)) {
                // considered ready
                target.add(m);
            } else {
                // considered future ready
                break;
            }
        }
        entries.removeAll(removal);
        if (target.size() > 1) {
            // Ready entries come back in their original input order, not start order.
            Collections.sort(target, indexComparator);
        }

        return (target.size() > 0) ? target : null;
    }

    public void clear() {
        if (entries != null)
            entries.clear();
        activeTrack = null;
    }
}
