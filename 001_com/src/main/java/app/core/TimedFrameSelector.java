/*
 * Returns the overlay for a timestamp only while that timestamp, measured from the first
 * nonnegative one seen, falls inside the overlay's inclusive valid range. For example, with a
 * first timestamp of 1,000,000 µs, a later 1,500,000 µs is checked as 500,000.
 */
package app.core;

import androidx.annotation.NonNull;

/**
 * Selects a frame by a timestamp.
 */
public class TimedFrameSelector {

    private TimedOverlay source;
    private long startTime;

    public TimedFrameSelector(@NonNull TimedOverlay source) {
        this.source = source;
        this.startTime = -1;
    }

    /**
     * Clears only the overlay's value and keeps the recorded start time.
     */
    public void clear() {
        if (source != null) {
            source.value = null;
        }
    }

    public boolean isReady() {
        return source.isReady();
    }

    public TimedOverlay findFrame(long timestampUs) {
        if (timestampUs >= 0) {
            // Negative timestamps never set the start time and always return null.
            if (startTime < 0) {
                startTime = timestampUs;
            }
            long adjustedTime = timestampUs - startTime;
            if (adjustedTime >= source.validRange.first
                    && adjustedTime <= source.validRange.second) {
                return source;
            }
        }

        return null;
    }
}
