/*
 * Copies or backs up selected files to a target folder as a restartable task with progress
 * reporting. The constructor turns each source under the external storage root into a
 * source-to-target entry. On the first run, doWork expands folders one level, runs preflight
 * checks and a size scan through a CopySubTask, then transfers each entry through the file system
 * manager. handleEvent folds progress events into the shared stats, which a background speed
 * monitor also reads, together with lastBytes, until doWork sets workFinished. Exit paths report a
 * statistics event, and files recorded as created are queued for scanning.
 */
package app.core;

import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.PathFile;
import com.pelvorix.fs.impl.compress.CompressEntryFile;
import com.pelvorix.fs.util.FileUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FileOperationTask extends Task {
    /**
     * Read once when the class loads; only sources whose display path starts with it become items.
     */
    private static final String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Replaced wholesale by event 4 in handleEvent, which puts the incoming entries ahead of the
     * existing ones.
     */
    private ArrayList<ArchiveEntry> items = new ArrayList<>();
    private FileObject targetDir;
    private int taskType;
    protected FileSystemManager fileSystem;
    private CopySubTask copySubTask = null;
    /**
     * Cleared at the start of doWork and set in its finally block; the speed monitor thread loops
     * until it becomes true.
     */
    private boolean workFinished = false;
    /**
     * Holds doneSize as of the last speed sample, so each sample's delta counts only bytes moved
     * since then.
     */
    private long lastBytes = 0L;
    /**
     * Event 8 increments skipCount; doWork compares it with this base to choose between result 3
     * and result 0.
     */
    protected int baseSkipCount = 0;
    protected int skipCount = 0;
    /**
     * Passed to FileScanQueue when the created files are queued at the end of doWork.
     */
    public int priority = 1;

    public FileOperationTask(FileSystemManager manager, List<FileObject> files, FileObject target, int mode) {
        this.fileSystem = manager;
        this.targetDir = target;
        this.taskType = mode;
        String basePath = target.getDisplayPath();
        if (!basePath.endsWith("/")) {
            basePath = basePath + "/";
        }

        // The ArrayList constructor copies the caller's list, so later changes to it do not affect
        // this loop.
        ArrayList<FileObject> sources = new ArrayList<>(files);
        int index = 0;

        for (int count = sources.size(); index < count; ++index) {
            FileObject source = sources.get(index);
            String sourcePath = source.getDisplayPath();
            // A source outside the storage root gets no entry, so items can end up empty, and
            // sendTaskStart then records no parameters.
            if (sourcePath.startsWith(externalRootPath)) {
                String destination;
                // For example, with root /storage/emulated/0, source
                // /storage/emulated/0/DCIM/a.jpg and target /backup, mode 4 gives
                // /backup/DCIM/a.jpg and other modes give /backup/a.jpg.
                if (mode == 4) {
                    // keep the path relative to the storage root
                    String rootPath = externalRootPath;
                    if (!rootPath.endsWith("/")) {
                        rootPath = rootPath + "/";
                    }

                    destination = basePath + sourcePath.replaceFirst(rootPath, "");
                } else {
                    String name = source.getName();
                    // A source with no name falls back to the last segment of its display path.
                    if (TextUtils.isEmpty(name)) {
                        name = PathUtils2.getFileName(source.getDisplayPath());
                    }

                    destination = basePath + name;
                }

                this.items.add(new ArchiveEntry(source, destination, 0L));
            }
        }

        // restartable and type must be set before sendTaskStart, because it copies both into the
        // task parameters.
        this.restartable = true;
        this.type = 27;
        this.sendTaskStart();
    }

    /**
     * Status 0 together with a reason string; fileIssue is passed through unchanged.
     */
    private void reportStat(long startMillis, boolean fileIssue, String reason) {
        this.reportStatistics(0, startMillis, fileIssue, reason);
    }

    /**
     * Status 2 with fileIssue false and no reason.
     */
    private void reportAbortStat(long startMillis) {
        this.reportStatistics(2, startMillis, false, (String) null);
    }

    /**
     * Status 1 with fileIssue true and no reason.
     */
    private void reportCompletion(long startMillis) {
        this.reportStatistics(1, startMillis, true, (String) null);
    }

    /**
     * Replaces each folder with its direct children, filtered by the conflict policy. A path that
     * cannot be listed is kept only while it still exists. An empty folder is kept as a single
     * entry. Any file system error during the pass returns the sources unexpanded.
     */
    private List<ArchiveEntry> expandSourceItems(ArrayList<ArchiveEntry> sources, int policy) {
        try {
            // State 10 is set before any listing, so handlers see it while folders are expanded.
            this.setState(10);
            ArrayList<ArchiveEntry> expanded = new ArrayList<>();
            int index = 0;

            while (index < sources.size()) {
                ArchiveEntry entry = sources.get(index);
                List<FileObject> children = null;

                try {
                    FileSystemManager manager;
                    FileObject source;
                    // Compressed entries are listed with ACCEPT_ALL and ignore the policy. A
                    // FileSystemException from this branch lands in the empty outer catch and
                    // leaves children null.
                    if (entry.file instanceof CompressEntryFile) {
                        manager = FileSystemManager.getInstance();
                        source = entry.file;
                        children = manager.listFiles(source, true, FileObjectFilter.ACCEPT_ALL);
                    } else {
                        manager = FileSystemManager.getInstance();
                        source = entry.file;
                        // The policy is the task type passed from doWork. Values 1 to 4 pick a
                        // handler and any other value gives a null filter.
                        FileObjectFilter filter = this.createConflictPolicy(policy);

                        try {
                            children = manager.listFiles(source, true, filter);
                        } catch (FileSystemException e) {
                            children = null;
                        }
                    }
                } catch (FileSystemException e) {
                }

                if (children == null) {
                    // If exists throws, the exception reaches the outer catch and the whole pass
                    // returns a copy of the sources.
                    if (FileSystemManager.getInstance().exists(entry.file.getPath())) {
                        expanded.add(entry);
                    }
                } else if (children.size() == 0) {
                    expanded.add(entry);
                } else {
                    String targetFolder = entry.target;
                    if (!targetFolder.endsWith("/")) {
                        targetFolder = targetFolder + "/";
                    }

                    // These are the transfer records stored for this target folder; a child is
                    // left out only when a record has the same full path and an upTime later than
                    // the child's lastModified.
                    ArrayList<TransferRecord> records = BackupManager.getInstance(FexApplication.getInstance()).getTransferRecords(targetFolder);
                    ArrayList<FileObject> changed = new ArrayList<>();
                    // With no records for the folder, every listed child is taken.
                    if (records.size() <= 0) {
                        changed.addAll(children);
                    } else {
                        int childIndex = 0;

                        while (true) {
                            if (childIndex >= children.size()) {
                                break;
                            }

                            FileObject child = children.get(childIndex);
                            String childPath = child.getDisplayPath();
                            long lastModified = child.lastModified();
                            int recordIndex = 0;

                            // ends as 1 when no newer transfer record exists for this file
                            while (true) {
                                if (recordIndex >= records.size()) {
                                    recordIndex = 1;
                                    break;
                                }

                                TransferRecord record = records.get(recordIndex);
                                // For example, a child last modified at 1000 with a matching
                                // record at 2000 is skipped; the same child modified at 3000 is
                                // copied again.
                                if (childPath.equals(record.fullPath) && lastModified < record.upTime) {
                                    recordIndex = 0;
                                    break;
                                }

                                ++recordIndex;
                            }

                            if (recordIndex != 0) {
                                changed.add(child);
                            }

                            ++childIndex;
                        }
                    }

                    for (int changedIndex = 0; changedIndex < changed.size(); ++changedIndex) {
                        // Child targets are built from the parent target folder plus the child's
                        // file name; a child folder is filled by the transfer.
                        expanded.add(new ArchiveEntry(changed.get(changedIndex), targetFolder + PathUtils2.getFileName(changed.get(changedIndex).getDisplayPath()), 0L));
                    }
                }

                ++index;
            }

            return expanded;
        } catch (FileSystemException e) {
            return new ArrayList<>(sources);
        }
    }

    /**
     * Background thread that samples done bytes once a second. It computes speed as a moving sum
     * over the last 30 samples and runs until workFinished is set.
     */
    private void startSpeedMonitor() {
        (new Thread() {
            // Counts samples taken so far, including ticks where no handler was attached.
            int tick = 0;
            int currentSlot = 0;
            int intervalMs = 1000;
            long sumBytes = 0L;
            // ring buffer covering the last 30 seconds
            final int sampleCount = 30000 / this.intervalMs;
            long[] samples;

            @Override
            public void run() {
                // The buffer is allocated inside run, on the monitor thread, after the field
                // initializers have computed sampleCount.
                this.samples = new long[this.sampleCount];
                Arrays.fill(this.samples, 0L);

                while (!FileOperationTask.this.workFinished) {
                    try {
                        Thread.sleep((long) this.intervalMs);
                    } catch (Exception e) {
                    }

                    ++this.tick;
                    // Without handlers no sample is stored and lastBytes is not moved, so the next
                    // stored delta includes every byte done in between; the slot still advances at
                    // the end of the loop.
                    if (FileOperationTask.this.hasHandlers()) {
                        long delta = FileOperationTask.this.stats.doneSize - FileOperationTask.this.lastBytes;
                        long previousSum = this.sumBytes;
                        long[] buffer = this.samples;
                        int slot = this.currentSlot;
                        // Keeps a running total: the delta stored 30 ticks earlier in this slot is
                        // subtracted and the new one added. For example, a sum of 300 with 10 in
                        // the slot and a delta of 50 becomes 340.
                        this.sumBytes = previousSum + (delta - buffer[slot]);
                        buffer[slot] = delta;
                        FileOperationTask.this.lastBytes = FileOperationTask.this.stats.doneSize;
                        // stalled when nothing moved in this and the three previous samples
                        boolean stalled = true;
                        // The tick > 3 guard ensures the three earlier slots have been written at
                        // least once before they are used to decide a stall.
                        if (delta == 0L && this.tick > 3) {
                            // Indices wrap modulo sampleCount; for slot 0 with 30 slots, the three
                            // earlier samples are at 29, 28 and 27.
                            int previousIndex = (this.currentSlot - 1 + this.sampleCount) % this.sampleCount;
                            long previous1 = this.samples[previousIndex];
                            int olderIndex = (previousIndex - 1 + this.sampleCount) % this.sampleCount;
                            long previous2 = this.samples[olderIndex];
                            long previous3 = this.samples[(olderIndex - 1 + this.sampleCount) % this.sampleCount];
                            if (previous1 != 0L || previous2 != 0L || previous3 != 0L) {
                                stalled = false;
                            }
                        } else {
                            stalled = false;
                        }

                        // Speed also drops to zero once doneSize reaches totalSize, so a finished
                        // or overcounted transfer never shows a rate.
                        if (FileOperationTask.this.stats.doneSize >= FileOperationTask.this.stats.totalSize || stalled) {
                            FileOperationTask.this.stats.speed = 0;
                        } else {
                            // The divisor is the number of seconds the buffer actually covers. For
                            // example, at tick 5 with a sum of 5,000,000 bytes the speed is
                            // 1,000,000 bytes per second; from tick 30 on it is always 30 seconds.
                            FileOperationTask.this.stats.speed = (int) ((float) this.sumBytes / (Math.min(this.tick, this.sampleCount) * this.intervalMs / 1000.0));
                        }

                        // Progress is pushed from here only while the task is in state 12.
                        if (FileOperationTask.this.getState() == 12) {
                            FileOperationTask task = FileOperationTask.this;
                            task.notifyHandlers(task.stats);
                        }
                    }

                    // Points at the slot for the next sample; at tick 30 it wraps back to 0 and
                    // overwrites the oldest sample.
                    this.currentSlot = this.tick % this.sampleCount;
                }

            }
        }).start();
    }

    /**
     * A path that is none of the five remote kinds counts as accessible at once. A remote path
     * needs a non-empty account id and then an existing or newly created parent folder.
     */
    private boolean isPathAccessible(String path) {
        if (!PathUtils2.isRemoteStoragePath(path) && !PathUtils2.isCloudStoragePath(path) && !PathUtils2.isNetDrivePath(path) && !PathUtils2.isLanPath(path) && !PathUtils2.isServerPath(path)) {
            return true;
        } else if (TextUtils.isEmpty(BackupScheduler.getInstance().getAccountId(FexApplication.getInstance()))) {
            return false;
        } else {
            try {
                String parent = PathUtils2.getParentPath(path);
                if (this.fileSystem.exists(parent)) {
                    return true;
                }

                try {
                    // A single mkdirs of the whole parent is tried first; its failure or exception
                    // only leads to the step-by-step fallback below.
                    if (this.fileSystem.mkdirs(parent)) {
                        return true;
                    }
                } catch (Exception e) {
                }

                // create the missing parent folders one level at a time
                Deque<String> missing = new ArrayDeque<>();

                // Each missing ancestor is pushed while walking up, so the stack top is the
                // highest missing folder. For example, with /r existing and parent /r/a/b, /r/a/b
                // then /r/a are pushed and /r/a is created first.
                do {
                    missing.push(parent);
                    parent = PathUtils2.getParentPath(parent);
                } while (!this.fileSystem.exists(parent));

                do {
                    if (missing.isEmpty()) {
                        return true;
                    }

                    parent = missing.pop();
                } while (this.fileSystem.mkdirs(parent));

                return false;
            } catch (FileSystemException e) {
                return false;
            }
        }
    }

    /**
     * The CopySubTask scans the entries to gather counts and sizes. Asynchronous mode returns true
     * at once and collects the sizes later; synchronous mode copies the subtask's result onto this
     * task when it does not end in state 4.
     */
    private boolean runSubTask(List<ArchiveEntry> entries) {
        this.copySubTask = new CopySubTask(this.fileSystem, entries, true, this.taskType);
        this.copySubTask.setDescription(this.getDescription());
        if (AppSettings.getInstance().isAsyncScanEnabled()) {
            this.copySubTask.run(true);
            // The listener is added after run starts, so a state change made before registration
            // is not seen here.
            this.copySubTask.addStateListener(new TaskListener() {
                @Override
                public void onStateChanged(Task task, int oldState, int newState) {
                    // The subtask's current state is checked, not newState, so sizes are collected
                    // on any notification that arrives while it is in state 4.
                    if (FileOperationTask.this.copySubTask.getState() == 4) {
                        FileOperationTask.this.collectSubTaskSizes();
                    }

                }
            });
            return true;
        } else {
            this.copySubTask.run(false);
            if (this.copySubTask.getState() != 4) {
                TaskEvent result = this.copySubTask.getResult();
                this.setResult(result.code, result.data);
                return false;
            } else {
                this.collectSubTaskSizes();
                return true;
            }
        }
    }

    /**
     * Used as the listing filter in expandSourceItems, so the task type doubles as the conflict
     * policy there; any value outside 1 to 4 yields null.
     */
    private FileObjectFilter createConflictPolicy(int policy) {
        FileObjectFilter handler;
        switch (policy) {
            case 1:
                handler = new OverwriteHandler();
                break;
            case 2:
                handler = new MergeHandler();
                break;
            case 3:
                handler = new RenameHandler();
                break;
            case 4:
                handler = new SkipHandler();
                break;
            default:
                handler = null;
        }

        return handler;
    }

    /**
     * Divides by the unit FileUtils picks for the size and appends that unit's name; for example,
     * if the unit is 1024 for 1536 bytes, the text is 1.50 followed by that name.
     */
    public static String formatSize(long size) {
        long unit = FileUtils.getSizeUnit(size);
        return String.format(Locale.US, "%.2f", (float) size / (float) unit) + FileUtils.getUnitName(unit);
    }

    /**
     * Totals are added to rather than replaced, so this relies on doWork having zeroed them before
     * the scan; each node contributes visitCount plus listCount to the count.
     */
    private void collectSubTaskSizes() {
        List<CopySubTask.Node> results = this.copySubTask.getResults();

        for (int index = 0; index < results.size(); ++index) {
            CopySubTask.Node progress = results.get(index);
            this.stats.totalCount += (long) (progress.visitCount + progress.listCount);
            this.stats.totalSize += progress.totalLength;
        }

        // The size is only marked as known when the scan found at least one byte.
        if (this.stats.totalSize > 0L) {
            this.stats.sizeKnown = true;
        }

        this.putParam("size", this.stats.totalSize);
    }

    /**
     * Requires a backup account; without one the task moves to state 14 with result 15.
     */
    private boolean checkStorageAvailable() {
        if (AppSettings.getInstance().getBackupAccount(FexApplication.getInstance()) != null) {
            return true;
        } else {
            this.setState(14);
            this.setResult(15, (TaskEvent.MessageResult) null);
            return false;
        }
    }

    private boolean checkSourceReady(List<ArchiveEntry> entries) {
        // Only local or external storage targets fail on a null or empty entry list; any other
        // target passes this check even with nothing to copy.
        if ((PathUtils2.isLocalStoragePath(this.targetDir.getDisplayPath()) || PathUtils2.isExternalStoragePath(this.targetDir.getDisplayPath())) && (entries == null || entries.size() <= 0)) {
            this.setState(14);
            this.setResult(16, (TaskEvent.MessageResult) null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * With the Wi-Fi-only setting, any network other than Wi-Fi is refused.
     */
    public static boolean isTransferAllowed() {
        return FeatureSettings.getInstance().isWifiOnly() ? ConnectionUtils.isWifiConnected() : ConnectionUtils.isNetworkConnected();
    }

    /**
     * Counts configured backup items of this task type that are missing or throw on lookup, and
     * fails with result 17 only when that covers all of them. With no configured items, 0 >= 0
     * also fails.
     */
    private boolean checkResourceMissing() {
        ArrayList<BackupItem> backupItems = BackupManager.getInstance(FexApplication.getInstance()).getBackupItems(this.taskType);
        int missing = 0;

        for (BackupItem item : backupItems) {
            try {
                if (!FileSystemManager.getInstance().exists(item.path)) {
                    ++missing;
                }
            } catch (FileSystemException e) {
                ++missing;
            }
        }

        if (missing >= backupItems.size()) {
            this.setResult(17, (TaskEvent.MessageResult) null);
            return false;
        } else {
            return true;
        }
    }

    private boolean checkFreeSpace() {
        // Only local and external storage targets are checked; a null space array is treated as
        // enough room.
        if (PathUtils2.isLocalStoragePath(this.targetDir.getDisplayPath()) || PathUtils2.isExternalStoragePath(this.targetDir.getDisplayPath())) {
            long[] space = ConfigUtil.getStorageSpace(this.targetDir.getDisplayPath());
            if (space == null) {
                return true;
            }

            long free = space[0] - space[1];
            // Fails only when the difference is zero or less; totalSize is sent along in the
            // result but is not compared with it.
            if (free <= 0L) {
                this.setResult(12, new TaskEvent.MessageResult("Error", new Long[]{this.stats.totalSize, free}));
                return false;
            }
        }

        return true;
    }

    private void sendTaskStart() {
        if (this.items != null && this.items.size() != 0) {
            FileObject first = this.items.get(0).file;
            // A start time of -1 means it has not been set yet, so a restarted task keeps its
            // first start time.
            if (this.startTime == -1L) {
                this.startTime = System.currentTimeMillis();
            }

            this.putParam("task_id", this.getTaskId());
            this.putParam("start_time", this.startTime);
            this.putParam("task_type", this.type);
            this.putParam("restartable", this.restartable);
            // The type comes from the file object when it knows it, otherwise from the file name
            // through MimeUtils.
            if (first.getFileType().isKnown()) {
                this.putParam("file_type", first.getFileType().getTypeName());
            } else {
                this.putParam("file_type", MimeUtils.getFileType(first.getName()));
            }

            this.putParam("items_selected_count", this.items.size());
            // Compressed entries use the display path's parent as the source, while other files
            // use the parent of the real path.
            if (first instanceof CompressEntryFile) {
                this.putParam("source", PathUtils2.toStatPath(PathUtils2.getParentPath(first.getDisplayPath())));
            } else {
                this.putParam("source", PathUtils2.toStatPath(PathUtils2.getParentPath(first.getPath())));
            }

            this.putParam("target", PathUtils2.toStatPath(this.targetDir.getPath()));
            this.putParam("status", 1);
        }

    }

    private void reportStatistics(int status, long startMillis, boolean fileIssue, @Nullable String reason) {
        JSONObject event = new JSONObject();

        try {
            event.put("vaft", this.taskType);
            event.put("vabis", status);
            event.put("vabtc", this.stats.totalCount);
            event.put("vabsc", this.stats.doneCount);
            long elapsed = System.currentTimeMillis() - startMillis;
            // Elapsed milliseconds become seconds with two decimals; for example, 1234 ms gives
            // 1.23.
            event.put("vabd", String.format(Locale.US, "%.2f", (float) elapsed / 1000.0F));
            event.put("vabts", formatSize(this.stats.totalSize));
            // The flag is inverted here, so a true fileIssue is logged as 0.
            event.put("vafiu", fileIssue ? 0 : 1);
            if (status == 0) {
                event.put("vabfr", reason);
            }

            StatisticsManager.getInstance().logRawEvent("kabr", event);
        } catch (Exception e) {
        }

    }

    @Override
    public void handleEvent(int what, Object... args) {
        if (what != 1) {
            ArrayList<ArchiveEntry> merged;
            switch (what) {
                case 2:
                    // Bytes tagged with the RBT marker also advance lastBytes, so the speed
                    // monitor leaves them out of its delta.
                    if (args.length == 3 && "RBT".equals(args[2])) {
                        this.stats.doneSize += (Long) args[0];
                        this.lastBytes += (Long) args[0];
                    } else {
                        this.stats.doneSize += (Long) args[0];
                    }

                    this.stats.currentPath = (String) args[1];
                    return;
                case 4:
                    // A null list is ignored. Otherwise the current items are appended to the
                    // incoming list, which then becomes items.
                    merged = (ArrayList<ArchiveEntry>) args[0];
                    if (merged == null) {
                        return;
                    }

                    for (int index = 0; index < this.items.size(); ++index) {
                        merged.add(this.items.get(index));
                    }

                    this.items = merged;
                    return;
                case 8:
                    // Event 8 counts a skip and still reaches the base handler through the break.
                    ++this.skipCount;
                    break;
                case 9:
                    // Event 9 sets the current file's progress outright, while event 14 adds to
                    // the done part.
                    this.stats.currentFileTotal = (Long) args[0];
                    this.stats.currentFileDone = (Long) args[1];
                    return;
                case 14:
                    this.stats.currentFileTotal = (Long) args[0];
                    this.stats.currentFileDone += (Long) args[1];
                    return;
            }

            super.handleEvent(what, args);
        } else {
            // Event 1 is handled here alone and never reaches the base handler.
            this.stats.doneCount += (Long) args[0];
            this.stats.currentPath = (String) args[1];
        }

    }

    @Override
    protected void onFinish() {
        int code = this.getResult().code;
        // Result codes 0 and 4 both mark the file explorer for a refresh.
        if (0 == code || 4 == code) {
            FileExplorerActivity.setNeedRefresh(true);
        }

    }

    @Override
    public void removeHandler(EventSource handler) {
        super.removeHandler(handler);
        // Only a subtask that already exists is updated; runSubTask does not copy handlers
        // registered earlier onto a new subtask.
        if (this.copySubTask != null) {
            this.copySubTask.removeHandler(handler);
        }

    }

    @Override
    public void cancel() {
        // The subtask is cancelled before this task so the scan stops first.
        if (this.copySubTask != null) {
            this.copySubTask.cancel();
        }

        super.cancel();
    }

    @Override
    public void addHandler(EventSource handler) {
        super.addHandler(handler);
        if (this.copySubTask != null) {
            this.copySubTask.addHandler(handler);
        }

    }

    public EventSource.ProgressInfo getProgress() {
        return this.stats;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean doWork() {
        // Expansion runs before startMillis is taken, so its time is left out of the reported
        // duration.
        List<ArchiveEntry> pending = this.expandSourceItems(this.items, this.taskType);
        long startMillis = System.currentTimeMillis();
        List<FileObject> createdFiles = null;

        try {
            this.workFinished = false;
            // Both totals at -1 mark a first run. Checks and the size scan run only then, and each
            // failure puts them back to -1 so a restart repeats everything.
            if (this.stats.totalCount == -1L && this.stats.totalSize == -1L) {
                this.stats.totalCount = 0L;
                this.stats.totalSize = 0L;
                if (!this.checkResourceMissing()) {
                    this.reportStat(startMillis, false, "vaffi");
                    this.stats.totalCount = -1L;
                    this.stats.totalSize = -1L;
                    return false;
                }

                if (!this.checkStorageAvailable()) {
                    this.reportStat(startMillis, false, "vafai");
                    this.stats.totalCount = -1L;
                    this.stats.totalSize = -1L;
                    return false;
                }

                if (!this.checkFreeSpace()) {
                    this.reportStat(startMillis, false, "vafsf");
                    this.stats.totalCount = -1L;
                    this.stats.totalSize = -1L;
                    return false;
                }

                if (!this.checkSourceReady(pending)) {
                    this.reportAbortStat(startMillis);
                    this.stats.totalCount = -1L;
                    this.stats.totalSize = -1L;
                    return false;
                }

                if (!this.runSubTask(pending)) {
                    this.stats.totalCount = -1L;
                    this.stats.totalSize = -1L;
                    this.reportStat(startMillis, false, "vafu");
                    return false;
                }
            }

            // lastBytes is aligned with doneSize before the monitor starts, so bytes done on an
            // earlier run do not count toward speed.
            this.lastBytes = this.stats.doneSize;
            this.startSpeedMonitor();
            if (pending.size() > 0) {
                ArchiveEntry first = pending.get(0);
                this.stats.currentPath = first.file.getDisplayPath();
                this.notifyHandlers(this.stats);
            }

            this.stats.phase = 2;
            createdFiles = new ArrayList<>();

            while (pending.size() > 0) {
                // A true return ends the run with false and leaves the remaining entries
                // unprocessed.
                if (this.resumeIfRequested()) {
                    return false;
                }

                ArchiveEntry entry = pending.remove(0);
                // An account path owned by a user other than the current one stops the whole run
                // with false, without setting a result here.
                if (PathUtils2.isAccountPath(entry.file.getDisplayPath())) {
                    Object owner = entry.file.getExtra("user_info");
                    if (owner != null && !CommonUtils.isEqualValue(owner, LoginManager.getInstance().getCurrentUser())) {
                        return false;
                    }
                }

                // An entry whose source and target are the same path is dropped and not added to
                // createdFiles.
                if (PathUtils2.isSamePath(entry.file.getDisplayPath(), entry.target)) {
                    continue;
                }

                // transfer only when the target is reachable; otherwise find out why
                boolean failed;
                // isNonLocalPath must hold first, so a target it rejects never reaches transfer
                // and goes straight to the failure checks.
                if (PathUtils2.isNonLocalPath(entry.target) && this.isPathAccessible(entry.target)) {
                    failed = !this.fileSystem.transfer(this, entry, this.taskType);
                } else {
                    failed = true;
                }

                // Causes are checked in order: connectivity, account, free space when the result
                // code is 1, missing resources when it is 2, then remote targets, which end with
                // result 18. Any other failure moves on to the next entry.
                if (failed) {
                    if (!isTransferAllowed()) {
                        this.setResult(9, (TaskEvent.MessageResult) null);
                        this.reportStat(startMillis, true, "vafwi");
                        return false;
                    }

                    if (!this.checkStorageAvailable()) {
                        this.reportStat(startMillis, true, "vafai");
                        return false;
                    }

                    if (this.getResult().code == 1 && !this.checkFreeSpace()) {
                        this.reportStat(startMillis, true, "vafsf");
                        return false;
                    }

                    if (this.getResult().code == 2 && !this.checkResourceMissing()) {
                        this.reportStat(startMillis, true, "vaffi");
                        return false;
                    }

                    if (PathUtils2.isServerPath(entry.target) || PathUtils2.isCloudStoragePath(entry.target) || PathUtils2.isLanPath(entry.target) || PathUtils2.isNetDrivePath(entry.target)) {
                        this.setResult(18, (TaskEvent.MessageResult) null);
                        this.reportStat(startMillis, true, "vabfnpoccs");
                        return false;
                    }

                    // When the code is not 1 and the target folder no longer resolves, the entry
                    // is passed over without being recorded.
                    if (this.getResult().code != 1 && FileSystemManager.getInstance().getFileObject(this.targetDir.getPath()) == null) {
                        continue;
                    }

                    createdFiles.add(new PathFile(this.targetDir, entry.file.getName()));
                    continue;
                }

                // APK entries are named after the target file name, while all others keep the
                // source name.
                if (entry.file instanceof ApkFileEntry) {
                    createdFiles.add(new PathFile(this.targetDir, PathUtils2.getFileName(entry.target)));
                } else {
                    createdFiles.add(new PathFile(this.targetDir, entry.file.getName()));
                }
            }

            // Done values are forced up to the totals so the last notification shows completion;
            // non-positive totals are left as they are.
            if (this.stats.totalCount > 0L) {
                this.stats.doneCount = this.stats.totalCount;
            }

            if (this.stats.totalSize > 0L) {
                this.stats.doneSize = this.stats.totalSize;
            }

            this.notifyHandlers(this.stats);
            // Result 3 requires a FileTask decision and no skips beyond the base count; every
            // other finish gives result 0.
            if (this.getDecision(AccessTasks.FileTask.class) != null && this.skipCount == this.baseSkipCount) {
                this.setResult(3, (TaskEvent.MessageResult) null);
            } else {
                this.setResult(0, (TaskEvent.MessageResult) null);
            }

            this.reportCompletion(startMillis);
            return true;
        } catch (Exception e) {
            // Unexpected exceptions set result 10000 with the message and exception, and no
            // statistics event is sent on this path.
            this.setResult(10000, new TaskEvent.MessageResult(e.toString(), e));
            return false;
        } finally {
            // Runs on every exit, including early returns before the monitor started, so a monitor
            // thread always stops; created files are queued even when the run failed.
            this.workFinished = true;
            if (createdFiles != null && createdFiles.size() > 0) {
                FileScanQueue.getInstance().enqueue(createdFiles, this.priority);
            }
        }
    }
}
