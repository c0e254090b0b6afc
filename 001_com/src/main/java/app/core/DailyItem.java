package app.core;

import com.pelvorix.fs.util.FileUtils;

/**
 * One slice of the daily new-files report: a folder or app group and the bytes it gained.
 * Items sort largest first.
 */
public class DailyItem implements Comparable<DailyItem> {
    public int index;
    public String label;
    public String subtitle;
    public long size;

    public String getTitle() {
        return label;
    }

    public String getValueText() {
        return FileUtils.formatSize(size);
    }

    @Override
    public int compareTo(DailyItem other) {
        return Long.compare(other.size, size);
    }
}
