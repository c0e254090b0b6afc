package app.core;

import android.util.Pair;

/**
 * A playback speed over a time range in microseconds; a null range means from there to the end.
 */
public class SpeedPoint {
    public Pair<Long, Long> range;
    public float speed;

    public SpeedPoint(Pair<Long, Long> range, float speed) {
        this.range = range;
        this.speed = speed;
    }
}
