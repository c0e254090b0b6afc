/*
 * Watches every storage root recursively and forwards file events to ScanResultStore on the
 * handler's thread. The listener resolves each event's path type, grows or shrinks the
 * RecursiveWatcher tree as directories appear or vanish, and wraps each event in a MSG_EVENT
 * message. enqueue batches these messages with MSG_FLUSH messages. Each camera folder in
 * watchedPaths is reported once, as a MSG_MONITOR_EVENT, on the first directory-watcher event
 * under it.
 */
package com.pelvorix.android.scanner.service;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.core.MediaPathUtils;
import app.core.ScanResultStore;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanMonitor {

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates
     * ScanMonitor. That thread therefore needs one, and all messages are handled there.
     */
    private final Handler handler = new EventHandler();
    private CopyOnWriteArrayList<String> watchedPaths = new CopyOnWriteArrayList<>(MediaPathUtils.getCameraFolders());
    private RecursiveWatcher watcher;
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // Runs three seconds after the last enqueue that left events pending. Nothing is sent
            // if a tenth-event flush has already reset the counter.
            if (pendingCount.get() == 0) {
                return;
            }
            Message msg = Message.obtain(null, EventHandler.MSG_FLUSH);
            pendingCount.set(0);
            handler.sendMessage(msg);
        }
    };

    private void validatePaths() {
        if (watchedPaths == null) {
            return;
        }

        // The iterator walks a snapshot of the CopyOnWriteArrayList, so removing a missing folder
        // inside the loop is allowed.
        for (String path : watchedPaths) {
            File dir = new File(path);

            if (!dir.exists()) {
                watchedPaths.remove(path);
                continue;
            }

            // The marker at path plus .escheck.tmp is deleted if present and otherwise created.
            // Creating it yields a file event if that location is watched.
            dir = new File(path + ".escheck.tmp");

            if (dir.exists()) {
                dir.delete();
                continue;
            }

            try {
                dir.createNewFile();
            } catch (IOException ex) {
            }
        }
    }

    static class EventHandler extends Handler {

        static final int MSG_EVENT = 0;
        static final int MSG_MONITOR_EVENT = 1;
        static final int MSG_FLUSH = 2;


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EVENT: {
                    Bundle data = msg.getData();
                    int operate = data.getInt("operate");
                    int eventId = data.getInt("event_id");
                    int pathType = data.getInt("path_type");
                    String filePath = data.getString("path");

                    // Thumbnail-cache paths are dropped here, after the event was already counted
                    // in pendingCount.
                    if (MediaPathUtils.isThumbnailCache(filePath)) {
                        return;
                    }

                    ScanResultStore.getInstance().onFileEvent(eventId, operate, filePath, pathType);
                }
                break;
                case MSG_MONITOR_EVENT: {
                    Bundle data = msg.getData();
                    int eventId = data.getInt("event_id");
                    String filePath = data.getString("path");

                    if (MediaPathUtils.isThumbnailCache(filePath)) {
                        return;
                    }

                    ScanResultStore.getInstance().onMediaChanged(eventId, filePath);
                }
                break;
                case MSG_FLUSH:
                    ScanResultStore.getInstance().flush();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private final ScanListener listener = new ScanListener() {

        private void enqueue(Message msg) {
            // if queue size is large, flush it
            pendingCount.incrementAndGet();
            handler.sendMessage(msg);

            // For example, the tenth pending event sends a MSG_FLUSH and zeroes the counter, so no
            // new flushTask is posted. While fewer are pending, each event pushes flushTask back
            // to three seconds after it.
            if (pendingCount.get() >= 10) {
                Message flush = Message.obtain(null, EventHandler.MSG_FLUSH);
                handler.sendMessage(flush);
                pendingCount.set(0);
            }

            if (pendingCount.get() != 0) {
                handler.removeCallbacks(flushTask);
                handler.postDelayed(flushTask, 3000);
            }
        }

        private int toEventId(int operate) {
            // CREATE and MOVED_TO map to 1, ATTRIB and CLOSE_WRITE to 2, DELETE and MOVED_FROM to
            // 3, and anything else, such as DELETE_SELF, to 0. Because these are equality tests,
            // an operate with extra bits also gets 0.
            switch (operate) {
                case FileObserver.ATTRIB:
                case FileObserver.CLOSE_WRITE:
                    return 2;
                case FileObserver.MOVED_FROM:
                case FileObserver.DELETE:
                    return 3;
                case FileObserver.MOVED_TO:
                case FileObserver.CREATE:
                    return 1;
                default:
                    return 0;
            }
        }

        private void checkWatchedPath(String path) {
            for (String watched : watchedPaths) {
                if (!path.startsWith(watched)) {
                    continue;
                }

                // Removing the folder makes this a one-time report, and only the first matching
                // folder is handled per event.
                watchedPaths.remove(watched);

                Bundle bundle = new Bundle();
                bundle.putInt("event_id", 99);
                bundle.putString("path", watched);

                Message message = Message.obtain(null, EventHandler.MSG_MONITOR_EVENT);
                message.setData(bundle);
                enqueue(message);

                break;
            }
        }

        // Carries the path type from onEvent through dispatchToWatcher into the message: 1 for a
        // directory, 2 for a file, 0 for not yet known.
        private int lastPathType = 0;

        private boolean dispatchToWatcher(int operate, String path) {
            // Removals skip the disk check because the path is gone. Any other event on a path
            // that is neither a directory nor a file is dropped by returning false.
            if (lastPathType == 0
                    && operate != FileObserver.DELETE
                    && operate != FileObserver.MOVED_FROM
                    && operate != FileObserver.DELETE_SELF) {
                File file = new File(path);
                if (file.isDirectory()) {
                    lastPathType = 1;
                } else if (file.isFile()) {
                    lastPathType = 2;
                } else {
                    return false;
                }
            }

            if (lastPathType == 2) {
                return true;
            }

            boolean add = operate == FileObserver.MOVED_TO || operate == FileObserver.CREATE;
            boolean remove = operate == FileObserver.MOVED_FROM || operate == FileObserver.DELETE;

            // A new directory gets its whole subtree watched. A removal whose type is still 0 is
            // unwatched in case it was a directory, which removes nothing when no watcher has that
            // path.
            if (lastPathType == 1) {
                if ((add) && watcher != null) {
                    watcher.watchTree(path);
                }
            } else {
                if (remove && watcher != null) {
                    watcher.unwatch(path);
                }
            }

            return true;
        }

        @Override
        public void onEvent(int source, int operate, String path, int pathType) {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            // Only source 1 events, from the directory watchers, can retire a camera folder.
            if (source == 1
                    && !watchedPaths.isEmpty()) {
                checkWatchedPath(path);
            }

            this.lastPathType = pathType;

            if (dispatchToWatcher(operate, path) == false) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("operate", operate);
            bundle.putInt("event_id", toEventId(operate));
            bundle.putString("path", path);
            bundle.putInt("path_type", this.lastPathType);

            Message message = Message.obtain(null, EventHandler.MSG_EVENT);
            message.setData(bundle);
            enqueue(message);
        }

        @Override
        public void onFlush() {

        }
    };

    public void stopWatching() {
        if (this.watcher != null) {
            this.watcher.stopAll();
        }
    }

    public void startWatching() {
        this.watcher = new RecursiveWatcher(this.listener);

        // The tree walk and then validatePaths run on a separate thread, so the folders are
        // watched before the marker files are touched.
        Thread monitorThread = new Thread(new Runnable() {
            public void run() {
                List<String> watchPaths = MediaPathUtils.getStorageRoots();

                for (String rootPath : watchPaths) {
                    watcher.watchTree(rootPath);
                }
                validatePaths();
            }
        });
        monitorThread.setPriority(Thread.MAX_PRIORITY);
        monitorThread.start();
    }

}
