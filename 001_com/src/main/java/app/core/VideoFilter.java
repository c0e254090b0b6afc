/*
 * Mutable holder for a value, a loaded flag that starts false, and a Long range.
 */
package app.core;

import android.util.Pair;

public class VideoFilter<T> {
    public T value;
    public boolean loaded = false;
    public Pair<Long, Long> range;
}
