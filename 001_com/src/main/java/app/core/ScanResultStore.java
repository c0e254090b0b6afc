package app.core;

import com.pelvorix.android.util.Logger;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the file events of the monitor and the media-store job, keeps the latest one per path,
 * and on flush writes them to the ScanIndex and tells the FileLogListeners of new and changed
 * files. Event ids: 1 added, 2 modified, 3 removed, 99 a watched folder became active.
 */
public class ScanResultStore {
    private static final String TAG = "ScanResultStore";
    private static ScanResultStore instance;

    private final Map<String, Integer> pending = new LinkedHashMap<>();
    private final List<FileLogListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AnalysisEvents.Listener> analysisListeners = new CopyOnWriteArrayList<>();
    private final ExcludeFilter excludeFilter = new ExcludeFilter();
    private volatile boolean scanning;
    private int updates;

    public static synchronized ScanResultStore getInstance() {
        if (instance == null) {
            instance = new ScanResultStore();
        }
        return instance;
    }

    public void addListener(FileLogListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FileLogListener listener) {
        listeners.remove(listener);
    }

    public void addListener(AnalysisEvents.Listener listener) {
        if (listener != null && !analysisListeners.contains(listener)) {
            analysisListeners.add(listener);
        }
    }

    public void removeListener(AnalysisEvents.Listener listener) {
        analysisListeners.remove(listener);
    }

    /** Files of an analysis result were deleted or moved: the analysis screens load again. */
    public void notifyAnalysisChanged() {
        for (AnalysisEvents.Listener listener : analysisListeners) {
            listener.onAnalysisChanged();
        }
    }

    /** A full scan starts: files found by it are indexed without alerts. */
    public void beginScan() {
        scanning = true;
    }

    public void endScan() {
        scanning = false;
    }

    /** Opens the index, so the first events do not wait for it. */
    public void loadCache() {
        ScanIndex.getInstance().getWritableDatabase();
    }

    public void onFileEvent(int eventId, int operate, String path, int pathType) {
        if (eventId == 0 || path == null) {
            return;
        }
        synchronized (pending) {
            pending.put(path, eventId);
        }
    }

    public void handleNativeEvent(int eventId, int nativeEventId, String path, int pathType) {
        onFileEvent(eventId, nativeEventId, path, pathType);
    }

    /** Every file of the folder is looked at again. */
    public void onMediaChanged(int eventId, String path) {
        handleMultiEvent(eventId, path);
    }

    public void handleMultiEvent(int eventId, String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                onFileEvent(eventId, 0, file.getPath(), 2);
            }
        }
    }

    /** The paths are gone (e.g. moved away): their rows leave the index at the next flush. */
    public void removePaths(List<String> paths) {
        for (String path : paths) {
            onFileEvent(3, 0, path, 0);
        }
    }

    /** The paths are new (e.g. moved here): they are indexed at the next flush. */
    public void addPaths(List<String> paths) {
        for (String path : paths) {
            onFileEvent(1, 0, path, 0);
        }
    }

    /** A batch of changes starts: flushes wait until it ends. */
    public synchronized void beginUpdate() {
        updates++;
    }

    /** The batch ends; with flush, its changes are written at once. */
    public void endUpdate(boolean flush) {
        synchronized (this) {
            if (updates > 0 && --updates > 0) {
                return;
            }
        }
        if (flush) {
            flush();
        }
    }

    /** Indexes one file found by a full scan. */
    public void addScanned(File file) {
        FileEntity entity = toEntity(file);
        if (entity != null) {
            ScanIndex.getInstance().save(entity);
        }
    }

    /** Writes the pending events to the index and tells the listeners. */
    public void flush() {
        synchronized (this) {
            if (updates > 0) {
                return;
            }
        }
        Map<String, Integer> events;
        synchronized (pending) {
            events = new LinkedHashMap<>(pending);
            pending.clear();
        }
        ScanIndex index = ScanIndex.getInstance();
        for (Map.Entry<String, Integer> event : events.entrySet()) {
            String path = event.getKey();
            File file = new File(path);
            if (event.getValue() == 3 || !file.exists()) {
                index.remove(path);
                continue;
            }
            if (file.isDirectory()) {
                handleMultiEvent(event.getValue(), path);
                continue;
            }
            FileEntity entity = toEntity(file);
            if (entity == null) {
                continue;
            }
            index.save(entity);
            if (scanning || !entity.isLogPath()) {
                continue;
            }
            for (FileLogListener listener : listeners) {
                try {
                    if (event.getValue() == 1) {
                        listener.onFileCreated(entity);
                    } else {
                        listener.onFileModified(entity);
                    }
                } catch (RuntimeException e) {
                    Logger.e(TAG, "listener failed: " + e);
                }
            }
        }
    }

    /** The index row of a file; hidden files are indexed but kept out of the log. */
    private FileEntity toEntity(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 ? name.substring(dot + 1) : null;
        FileEntity entity = FileEntity.create(file, file.getPath(), name, ext);
        entity.setCategory(entity.getFileType());
        entity.setTimeCreated(System.currentTimeMillis());
        File parent = file.getParentFile();
        // a file in an app's own folder belongs to that app (its package), else to its folder
        String app = RemnantPackageData.ownerByPlace(file.getPath());
        entity.setGroupName(app != null ? app : parent == null ? null : parent.getName());
        String dir = parent == null ? "/" : parent.getPath() + "/";
        boolean hidden = name.startsWith(".") || dir.contains("/.") || excludeFilter.isHiddenName(name)
                || excludeFilter.isInHiddenDir(dir);
        entity.setLogPath(!hidden);
        entity.setNomedia(parent != null && new File(parent, ".nomedia").exists());
        return entity;
    }
}
