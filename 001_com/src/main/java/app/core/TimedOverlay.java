package app.core;

import android.util.Pair;

/**
 * A picture shown over or behind the video for a time range: given by the caller, or (for a
 * transition) taken from the last frame of the clip before it.
 */
public class TimedOverlay {
    public String name;
    public Pair<Long, Long> validRange;
    public Object value;

    public boolean isReady() {
        return value != null;
    }

    public boolean needsVideoFrame() {
        return value == null;
    }
}
