/*
 * Filters file events and tells listeners about created or modified files only once a file's size
 * has stopped changing. onEvent and onEventBatch drop handled events and paths that shouldNotify
 * rejects, then send action 1 to queueCreate and action 2 to queueModify. Both record the current
 * size and post a NotifyTask to the main looper two seconds later, which compares the size again.
 * pendingEvents holds CREATE paths, so a later CLOSE_WRITE on the same path is still reported as a
 * creation.
 */
package app.core;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.pop.utils.ScanFilterUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileEventNotifier implements FileEventObserver {
    private volatile List<String> excludedPrefixes;     // 跳过通知的路径前缀
    /**
     * Exact paths to skip. Both exclusion fields are replaced whole by loadExcludedPaths and are
     * volatile, so readers on other threads see the new collections.
     */
    private volatile Set<String> excludedPaths;

    private final CopyOnWriteArrayList<FileChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by path, so a second CREATE for the same path replaces the first entry.
     */
    private final ConcurrentHashMap<String, FileEntity> pendingEvents = new ConcurrentHashMap<>();

    private final Handler mainHandler;

    public FileEventNotifier() {
        mainHandler = new Handler(Looper.getMainLooper());
        loadExcludedPaths();
    }

    @Override
    public void onOverflow(MediaFile event) {
    }

    /**
     * Every event type gets the size snapshot and the delayed check, but only CREATE is recorded
     * as pending; a CREATE on /a/b.jpg at 10 bytes fires its check two seconds later and expects
     * 10 bytes again.
     */
    private void queueCreate(int type, FileEntity event) {
        String realName = event.getPath();
        if (type == FileObserver.CREATE) {
            pendingEvents.put(event.getPath(), event);
        }

        long currentSize = new File(realName).length();
        // The size goes into the time-access field, and NotifyTask reads it back from there as the
        // baseline.
        event.setTimeAccess(currentSize);

        mainHandler.postDelayed(new NotifyTask(event, type), 2000);
    }

    private void queueModify(int type, FileEntity event) {
        // Only CLOSE_WRITE is scheduled; every other modify type is dropped with no check.
        if (type != FileObserver.CLOSE_WRITE) {
            return;
        }

        long currentSize = new File(event.getPath()).length();
        event.setTimeAccess(currentSize);

        mainHandler.postDelayed(new NotifyTask(event, type), 2000);
    }

    @Override
    public void onEventBatch(ScanItemInfo event) {
        if (event.isHandled()) {
            return;
        }

        CopyOnWriteArrayList<FileChangeListener> copyListener = listeners;
        if (copyListener != null) {
            List<FileEntity> fileList = event.getChildren();
            for (FileEntity fileentity : fileList) {
                if (fileentity == null) {
                    continue;
                }

                if (!shouldNotify(fileentity.getPath())) {
                    continue;
                }

                if (event.getAction() == 1) {
                    queueCreate(event.getEventType(), fileentity);
                } else if (event.getAction() == 2) {
                    queueModify(event.getEventType(), fileentity);
                }
            }
        }
    }

    @Override
    public void onEvent(FileTask event) {
        if (event.isHandled()) {
            return;
        }

        BaseEntity task = event.getTarget();
        if (task == null) {
            return;
        }

        // Unlike the batch path, a single event is dropped at once when no listener is registered.
        if (listeners.isEmpty()) {
            return;
        }

        if (task instanceof FileEntity) {
            FileEntity fileentity = (FileEntity) task;
            if (!shouldNotify(fileentity.getPath())) {
                return;
            }

            if (event.getAction() == 1) {
                queueCreate(event.getEventType(), fileentity);
            } else if (event.getAction() == 2) {
                queueModify(event.getEventType(), fileentity);
            }
        }
    }

    /**
     * Checks run in order, and the first check that decides ends the call: an empty path, a parent
     * folder named .thumbnails in any case, an empty relative path or one under the fixed
     * Android/data directory, an exact excluded path, an excluded prefix, then the
     * FileTypeRegistry path rule and type rule. A path that passes all of these is notified; for
     * example, /sdcard/DCIM/.thumbnails/x.jpg is rejected by the parent-name check.
     */
    public boolean shouldNotify(String realPath) {
        if (TextUtils.isEmpty(realPath)) {
            return false;
        }

        String parentPath = PathUtils2.getParentPath(realPath);
        if (!TextUtils.isEmpty(parentPath)) {
            String parentName = PathUtils2.getFileName(parentPath);
            if (!TextUtils.isEmpty(parentName)) {
                if (parentName.equalsIgnoreCase(".thumbnails")) {
                    Logger.e("lgf", "skip log path for notify:" + realPath);
                    return false;
                }
            }
        }

        String key_path = FileUtils.getRelativePath(realPath);
        if (TextUtils.isEmpty(key_path)) {
            return false;
        }
        if (key_path.toLowerCase().startsWith("/android/data/com.pelvorix.fenlerex.explorer/")) {
            return false;
        }

        if (excludedPaths.contains(realPath)) {
            Logger.e("lgf", "skip path:" + realPath);
            return false;
        }

        for (String prefix : excludedPrefixes) {
            if (realPath.startsWith(prefix)) {
                Logger.e("lgf", "skip path:" + realPath);
                return false;
            }
        }

        Pair<Boolean, Boolean> pair;
        // pair.first tells whether a rule matched and pair.second is its verdict; the path rule is
        // checked before the type rule.
        pair = FileTypeRegistry.matchPathRule(realPath);
        if (pair.first) {
            return pair.second;
        }
        pair = FileTypeRegistry.matchTypeRule(realPath);
        if (pair.first) {
            return pair.second;
        }

        return true;
    }

    /**
     * May be called again to refresh the lists; a null or empty folder array gives empty
     * collections, so shouldNotify never iterates null.
     */
    public void loadExcludedPaths() {
        ScanFilterUtils.ExcludedFolder[] excludedFiles = ScanFilterUtils.getExcludedFolders();
        if (null == excludedFiles || excludedFiles.length == 0) {
            excludedPrefixes = Collections.emptyList();
            excludedPaths = Collections.emptySet();
            return;
        }

        excludedPrefixes = ExcludedPathHelper.toPathPrefixes(excludedFiles);
        excludedPaths = ExcludedPathHelper.toExactPaths(excludedFiles);
    }

    public void addListener(FileChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private class NotifyTask implements Runnable {
        private final FileEntity event;
        private final int eventType;

        public NotifyTask(FileEntity event, int eventType) {
            this.event = event;
            this.eventType = eventType;
        }

        @Override
        public void run() {
            TaskExecutor.executePooled(new Runnable() {
                @Override
                public void run() {
                    // The size comparison and the listener calls run on a pooled thread, not on
                    // the main looper that fired the task.
                    String realPath = event.getPath();
                    long originSize = event.getTimeAccess();
                    long currentSize = new File(realPath).length();
                    // 文件大小不再变化后才通知
                    if (currentSize == originSize) {
                        if (eventType == FileObserver.CREATE) {
                            for (FileChangeListener listener : listeners) {
                                Logger.log("lgf", "delay to notify create:" + event.getPath());
                                listener.onFileCreated(event);
                            }
                            pendingEvents.remove(realPath);
                        } else {
                            // A non-CREATE event for a path still in pendingEvents is reported as
                            // a creation and the entry is removed, so a file created and then
                            // closed is reported as created.
                            FileEntity pending = pendingEvents.get(realPath);
                            if (pending != null) {
                                for (FileChangeListener listener : listeners) {
                                    Logger.log("lgf", "delay to notify create from modify queue:" + event.getPath());
                                    listener.onFileCreated(event);
                                }
                                pendingEvents.remove(realPath);
                            } else {
                                for (FileChangeListener listener : listeners) {
                                    Logger.log("lgf", "delay to notify modify:" + event.getPath());
                                    listener.onFileModified(event);
                                }
                            }
                        }
                    }
                }
            });

        }
    }
}
