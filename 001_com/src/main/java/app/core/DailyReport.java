package app.core;

import com.pelvorix.fs.util.FileUtils;

import java.util.List;

/**
 * The daily new-files report: the day's new files by group, their total, and the chart's shares.
 */
public class DailyReport {
    public boolean hasNewFiles;
    public long newFileSize;
    public long sdTotalSize;
    public int fileCount;
    public float[] percents;
    private List<DailyItem> items;

    public void setItems(List<DailyItem> items) {
        this.items = items;
    }

    public List<DailyItem> getItems() {
        return items;
    }

    public String getFileCountText() {
        return String.valueOf(fileCount);
    }

    public String getSizeText() {
        return FileUtils.formatSize(newFileSize);
    }
}
