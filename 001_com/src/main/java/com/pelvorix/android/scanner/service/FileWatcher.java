/*
 * Shares one FileObserver per directory among any number of watchers of that path, keyed by File
 * in two static maps guarded by the watchersByFile lock. startWatching creates the observer on
 * first use and adds the watcher to the path's set. stopWatching removes the watcher and stops the
 * observer only when the set becomes empty. Each observer event goes to every watcher in the set
 * whose event mask shares a bit with the event, through the abstract onWatchEvent.
 */
package com.pelvorix.android.scanner.service;

import android.os.FileObserver;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public abstract class FileWatcher {

    /**
     * Both maps are read and written only inside synchronized (watchersByFile); no separate lock
     * guards observersByFile.
     */
    private static final HashMap<File, Set<FileWatcher>> watchersByFile = new HashMap<File,
            Set<FileWatcher>>();
    private static final HashMap<File, FileObserver> observersByFile = new HashMap<File, FileObserver>();

    private final File path;
    private final int eventMask;

    public FileWatcher(String path) {
        this(path, FileObserver.ALL_EVENTS);
    }

    public FileWatcher(String path, int eventMask) {
        this.path = new File(path);
        this.eventMask = eventMask;
    }

    public abstract void onWatchEvent(int event, String path);

    private void dispatchEvent(int event, @Nullable String path) {
        synchronized (watchersByFile) {
            Set<FileWatcher> watchers = watchersByFile.get(this.path);
            // Iterates a copy so a callback may start or stop watchers without breaking the loop.
            // The contains check skips a watcher that an earlier callback in the same pass
            // removed, since the lock is reentrant on this thread.
            for (FileWatcher watcher : new HashSet<FileWatcher>(watchers)) {
                if ((watcher.eventMask & event) != 0 && watchers.contains(watcher)) {
                    watcher.onWatchEvent(event, path);
                }
            }
        }
    }

    public void startWatching() {
        FileObserver observer = null;

        synchronized (watchersByFile) {
            observer = observersByFile.get(path);

            if (observer == null) {
                observer = new FileObserver(path.getPath()) {
                    @Override
                    public void onEvent(int event, @Nullable String path) {
                        dispatchEvent(event, path);
                    }
                };

                observersByFile.put(path, observer);
            }

            Set<FileWatcher> watchers = watchersByFile.get(path);
            if (watchers == null) {
                watchers = new HashSet<FileWatcher>();
            }

            watchers.add(this);
            watchersByFile.put(path, watchers);
        }

        if (observer != null) {
            try {
                observer.startWatching();
            } catch (Exception e) {
            }
        }
    }

    public void stopWatching() {
        FileObserver observer = null;

        synchronized (watchersByFile) {
            final Set<FileWatcher> watchers = watchersByFile.get(path);

            if (watchers == null) {
                return;
            } else {
                watchers.remove(this);
                if (watchers.size() == 0) {
                    observer = observersByFile.remove(path);
                }
            }
        }

        if (observer != null) {
            observer.stopWatching();
        }
    }
}
