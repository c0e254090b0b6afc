package app.core;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the automatic backup of each type (1 images, 2 videos, 3 music, 4 folders): a
 * FileOperationTask copies the type's source folders (BackupManager) into the folder picked on the
 * backup account. Each type's state (12 running, 13 done, 14 stopped on an error), the last
 * result and the progress are kept, and told to the type's listener: onProgress(type, 9, state)
 * on a change of state, onResult with the progress, onEnabledChanged when a run has ended.
 */
public class BackupScheduler {
    private static BackupScheduler instance;

    private final Map<Integer, FileOperationTask> tasks = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> states = new ConcurrentHashMap<>();
    private final Map<Integer, TaskEvent> lastEvents = new ConcurrentHashMap<>();
    private final Map<Integer, StateListener> listeners = new ConcurrentHashMap<>();

    public static synchronized BackupScheduler getInstance() {
        if (instance == null) {
            instance = new BackupScheduler();
        }
        return instance;
    }

    /** The backup account (its path), or null before one is chosen. */
    public String getAccountId(Context context) {
        return AppSettings.getInstance().getBackupAccountPath();
    }

    /** The folder last picked on the backup account, or null. */
    public String getBackupPath() {
        List<BackupPathInfo> paths = BackupManager.getInstance(FexApplication.getInstance()).getBackupPaths(0);
        return paths.isEmpty() ? null : paths.get(paths.size() - 1).folderPath;
    }

    public String getSubFolderName() {
        String path = getBackupPath();
        return path == null ? null : PathUtils2.getFileName(path);
    }

    /** The folder backups go into: the one picked, else the account's own folder. */
    public String getBackupRootPath(Context context) {
        String path = getBackupPath();
        return path != null ? path : getAccountId(context);
    }

    /** Where the type's files go; every type shares the backup folder. */
    public String getBackupFolderPath(Context context, int type) {
        return getBackupRootPath(context);
    }

    public int getState(int type) {
        Integer state = states.get(type);
        return state == null ? FeatureSettings.getInstance().getBackupState(type) : state;
    }

    /** 14 when the type's last run stopped on an error, else its state. */
    public int getErrorState(int type) {
        return getState(type);
    }

    public TaskEvent getLastEvent(int type) {
        return lastEvents.get(type);
    }

    public EventSource.ProgressInfo getProgress(int type) {
        FileOperationTask task = tasks.get(type);
        return task == null ? null : task.getProgress();
    }

    public void addListener(int type, StateListener listener) {
        listeners.put(type, listener);
    }

    public void removeListener(int type) {
        listeners.remove(type);
    }

    public void startBackup(int type) {
        startBackup(type, false);
    }

    /**
     * Starts the type's backup unless it is running; a type switched off in the settings starts
     * only when forced.
     */
    public synchronized void startBackup(int type, boolean force) {
        if (tasks.containsKey(type) || (!force && !isEnabled(type))) {
            return;
        }
        Context context = FexApplication.getInstance();
        String folder = getBackupFolderPath(context, type);
        List<FileObject> sources = new ArrayList<>();
        FileObject target = null;
        // no upload over a network the settings leave out (Wi-Fi only by default): the run stops on
        // "no network" (9), which NetworkStateReceiver starts again when the network is back
        boolean allowed = FileOperationTask.isTransferAllowed();
        try {
            for (BackupItem item : BackupManager.getInstance(context).getBackupItems(type)) {
                FileObject source = FileSystemManager.getInstance().getFileObject(item.path);
                if (source != null) {
                    sources.add(source);
                }
            }
            if (folder != null && allowed) {
                if (!FileSystemManager.getInstance().exists(folder)) {
                    FileSystemManager.getInstance().mkdirs(folder);
                }
                target = FileSystemManager.getInstance().getFileObject(folder);
            }
        } catch (FileSystemException e) {
            target = null;
        }
        if (target == null) {
            TaskEvent event = new TaskEvent();
            event.code = folder == null ? 15 : !allowed ? 9 : 18;
            lastEvents.put(type, event);
            setState(type, 14);
            return;
        }
        FileOperationTask task = new FileOperationTask(FileSystemManager.getInstance(), sources, target, type);
        // totals of -1 mark the first run, which checks the sources and target and scans sizes
        task.stats.totalCount = -1L;
        task.stats.totalSize = -1L;
        task.addHandler(new EventSource() {
            @Override
            public void onProgress(Task t, EventSource.ProgressInfo info) {
                // only while the run is on: its end (below) is the last thing the listener hears
                synchronized (listeners) {
                    StateListener listener = listeners.get(type);
                    if (listener != null && tasks.get(type) == t) {
                        listener.onResult(info);
                    }
                }
            }
        });
        task.addFinishListener((t, success) -> {
            synchronized (listeners) {
                if (!tasks.remove(type, t)) {
                    return;
                }
                TaskEvent result = t.getResult();
                lastEvents.put(type, result);
                setState(type, result.code == 0 || result.code == 3 ? 13 : 14);
                StateListener listener = listeners.get(type);
                if (listener != null) {
                    listener.onEnabledChanged(isEnabled(type));
                }
            }
        });
        tasks.put(type, task);
        setState(type, 12);
        task.start();
    }

    public void stopBackup(int type) {
        FileOperationTask task = tasks.remove(type);
        if (task != null) {
            task.cancel();
        }
        setState(type, 0);
    }

    /** Stops the type's run and starts it again if it is switched on. */
    public void restartBackup(int type) {
        stopBackup(type);
        startBackup(type);
    }

    /** After the backup's conditions change, starts each switched-on type that is not running. */
    public void reschedule() {
        for (int type = 1; type <= 4; type++) {
            startBackup(type, false);
        }
    }

    private boolean isEnabled(int type) {
        FeatureSettings settings = FeatureSettings.getInstance();
        switch (type) {
            case 1:
                return settings.isImageBackupEnabled();
            case 2:
                return settings.isVideoBackupEnabled();
            case 3:
                return settings.isMusicBackupEnabled();
            default:
                return settings.isFileBackupEnabled();
        }
    }

    private void setState(int type, int state) {
        states.put(type, state);
        FeatureSettings.getInstance().setBackupState(type, state);
        StateListener listener = listeners.get(type);
        if (listener != null) {
            listener.onProgress(type, 9, state);
        }
    }
}
