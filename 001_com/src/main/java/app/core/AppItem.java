package app.core;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class AppItem implements Comparable<AppItem> {
    public String packageName;
    public String className;
    public boolean selected;
    public String label;
    public Drawable icon;
    public long lastUsedTime;
    public int priority;

    /**
     * Sorts by ascending priority, and within the same priority by the most recently used first.
     */
    @Override
    public int compareTo(@NonNull AppItem another) {
        if (priority == another.priority) {
            if (lastUsedTime == another.lastUsedTime) {
                return 0;
            }

            return lastUsedTime > another.lastUsedTime ? -1 : 1;
        } else {
            return priority <= another.priority ? -1 : 1;
        }
    }
}
