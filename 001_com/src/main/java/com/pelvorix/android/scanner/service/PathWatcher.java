/*
 * Reports changes in one directory to a ScanListener as source 1 events, masked to eight create,
 * change, move and delete kinds. An event on the directory itself carries type 1 and the directory
 * path. An event on a child carries type 0 and dirPath plus the child name, so dirPath must end
 * with a slash.
 */
package com.pelvorix.android.scanner.service;

import android.os.FileObserver;

/**
 * Watches one directory without recursion; dirPath keeps the trailing slash that child names are
 * appended to.
 */
@SuppressWarnings("deprecation")
public class PathWatcher extends FileWatcher {
    private final ScanListener listener;
    private final String dirPath;

    public PathWatcher(String path, final ScanListener listener) {
        super(path, FileObserver.ATTRIB
                | FileObserver.CLOSE_WRITE
                | FileObserver.MOVED_FROM
                | FileObserver.MOVED_TO
                | FileObserver.CREATE
                | FileObserver.DELETE
                | FileObserver.DELETE_SELF
                | FileObserver.MOVE_SELF);

        this.dirPath = path;
        this.listener = listener;
    }

    /**
     * 判断是否处理此文件，返回 false 表示忽略
     */
    private boolean shouldIgnore(int event, String name) {
        // Returns false, which makes onWatchEvent drop the event, only for CLOSE_WRITE or ATTRIB
        // on a child whose name matches one suffix in one of two directories. For example,
        // CLOSE_WRITE on a.confd in a directory ending in /backups/system/ is dropped.
        if (FileObserver.CLOSE_WRITE == event || FileObserver.ATTRIB == event) {

            String lowerPath = dirPath.toLowerCase();
            String lowerName = name.toLowerCase();

            if (lowerPath.endsWith("/tencent/tassistant/cache/")) {
                if (lowerName.endsWith("gameuserapplist")) {
                    return false;
                }
            } else if (lowerPath.endsWith("/backups/system/")) {
                if (lowerName.endsWith(".confd")) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onWatchEvent(int event, String name) {
        // Passing on the masked value rather than the raw event strips any other bits, so the
        // listener can compare it with a single constant.
        int masked = (event & (FileObserver.ATTRIB
                | FileObserver.CLOSE_WRITE
                | FileObserver.MOVED_FROM
                | FileObserver.MOVED_TO
                | FileObserver.CREATE
                | FileObserver.DELETE
                | FileObserver.DELETE_SELF
                | FileObserver.MOVE_SELF));
        if (masked == 0) {
            return;
        }


        int type = 1;
        String path = this.dirPath;

        if (name != null) {
            type = 0;
            path = this.dirPath + name;

            // 忽略此文件
            if (!shouldIgnore(event, name)) {
                return;
            }
        }

        listener.onEvent(1, masked, path, type);
    }
}
