/*
 * Exposes one eagerly created ProgressTracker through getInstance, with an update method taking a
 * parameter and a state value.
 */
package app.core;

import androidx.collection.LongSparseArray;

public class ProgressTracker {
    static ProgressTracker instance = new ProgressTracker();

    static {
        new LongSparseArray<>();
    }

    public static ProgressTracker getInstance() {
        return instance;
    }

    public void update(long param, long state) {
    }
}
