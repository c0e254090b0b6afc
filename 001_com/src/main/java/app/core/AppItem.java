/*
 * Describes an app entry for a list, with selection state, label, icon, last use time and
 * priority, plus its storage folder groups, which only code in this package can set.
 */
package app.core;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.List;

public class AppItem implements Comparable<AppItem> {
    public String packageName;
    public String className;
    public boolean selected;
    public String label;
    public Drawable icon;
    public long lastUsedTime;
    public int priority;
    /** The app's folders on storage, as the last ScanEngine.scanApp found them. */
    private List<FileGroup> fileGroups;

    public List<FileGroup> getFileGroups() {
        return fileGroups;
    }

    void setFileGroups(List<FileGroup> fileGroups) {
        this.fileGroups = fileGroups;
    }

    /**
     * Lower priority sorts first; on equal priority the more recently used app comes first, e.g.
     * lastUsedTime 500 before 300.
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
