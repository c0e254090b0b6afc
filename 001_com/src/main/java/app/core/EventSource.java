package app.core;

/**
 * What a running task reports to the views and notices that follow it.
 */
public class EventSource {

    /**
     * Called with a running task's progress; each view or notice that follows a task overrides it.
     */
    public void onProgress(Task task, ProgressInfo info) {
    }

    /**
     * A task's progress: counts and sizes in total and done, the item at work, the speed, and
     * which of these the task knows and wants shown.
     */
    public static class ProgressInfo {
        public int state;
        public int status;
        public int stage;
        public int phase;
        public int step;
        public int progress;

        public long totalSize;
        public long totalCount;
        public long processedSize;
        public long processedCount;
        public long doneSize;
        public long doneCount;
        public long sizeTotal;
        public long sizeDone;
        public long itemTotal;
        public long itemDone;
        public long total;
        public long done;
        public long secondaryTotal;
        public int fileCount;
        public int folderCount;
        public long speed;
        public long bytes;
        public long size;
        public long count;
        public long visited;

        public long fileSize;
        public long fileProgress;
        public long currentFileSize;
        public long currentFileProcessed;
        public long currentFileTotal;
        public long currentFileDone;

        public String path;
        public String currentPath;
        public String currentName;
        public String currentItem;
        public String displayName;
        public String taskName;
        public String title;
        public String sourceNames;
        public String message;

        public boolean countMode;
        public boolean bySize;
        public boolean sizeKnown;
        public boolean hasSize;
        public boolean hasProgress;
        public boolean hasSpeed;
        public boolean hasItems;
        public boolean started;
        public boolean finished;
        public boolean scanAllowed;
        public boolean showHint;
        public boolean showSize;
        public boolean showSpeed;
        public boolean showTime;
        public boolean showProgressBar;
        public boolean showCount;
        /** The kind of task the progress is for (3: the delete step of a move). */
        public int taskType;
        /** Set on a task that runs inside another one. */
        public boolean nested;
    }
}
