package com.pelvorix.android.util;

import java.util.LinkedList;

/**
 * The folders the user picked last (most recent first, each once): where files were moved to.
 */
public class PathHistory {
    private static final int MAX_PATHS = 10;
    private static PathHistory instance;

    private final LinkedList<String> paths = new LinkedList<>();

    public static synchronized PathHistory getInstance() {
        if (instance == null) {
            instance = new PathHistory();
        }
        return instance;
    }

    /** Puts the path first; with keepOne, an earlier entry of the same path is dropped. */
    public synchronized void addPath(String path, boolean keepOne) {
        if (path == null) {
            return;
        }
        if (keepOne) {
            paths.remove(path);
        }
        paths.addFirst(path);
        while (paths.size() > MAX_PATHS) {
            paths.removeLast();
        }
    }
}
