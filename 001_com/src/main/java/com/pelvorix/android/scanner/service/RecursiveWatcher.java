/*
 * Keeps one PathWatcher per directory of a tree, in a map keyed by File and guarded by its own
 * monitor. watchTree walks the tree depth first with an explicit stack, starting a watcher on each
 * directory before listing its subdirectories. It skips any path the ExcludeFilter reports as
 * hidden. stopAll and unwatch take watchers out of the map under the lock and stop them after
 * releasing it.
 */
package com.pelvorix.android.scanner.service;

import app.core.ExcludeFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

@SuppressWarnings("deprecation")
class RecursiveWatcher {
  private final Map<File, PathWatcher> watchers = new HashMap<>();
  private final ScanListener listener;
  private final ExcludeFilter excludes;

  public RecursiveWatcher(final ScanListener listener) {
    this.listener = listener;

    this.excludes = new ExcludeFilter();
  }

  public void watchTree(String tree) {
    if (tree == null) {
      return;
    }

    // Children are also built with a trailing slash, so every path handed to PathWatcher ends with
    // one.
    if (!tree.endsWith("/")) {
      tree = tree + "/";
    }

    if (excludes.isHiddenPath(tree)) {
      return;
    }

    PathWatcher watcher;

    // 遍历 push(tree) -> pop(tree) -> startWatching(tree) -> push(tree/subdir)
    Stack<String> stack = new Stack<>();

    stack.push(tree);
    while (!stack.isEmpty()) {
      // A failure on one directory is swallowed by the catch below, and the walk goes on with the
      // next stacked path.
      try {
        String dirPath = stack.pop();

        // 监听dirPath
        watcher = new PathWatcher(dirPath, listener);
        watcher.startWatching();

        synchronized (watchers) {
          // java.io.File drops the trailing slash, so the key for "/a/b/" equals new File("/a/b")
          // in unwatch.
          watchers.put(new File(dirPath), watcher);
        }

        // 递归子目录
        File[] files = new File(dirPath).listFiles();
        // listFiles returns null for an unreadable directory or a non-directory; the watcher just
        // registered stays in place.
        if (files == null) {
          continue;
        }

        for (File f : files) {
          if (!f.isDirectory()) {
            continue;
          }

          String subdirPath = f.getPath() + "/";
          if (excludes.isHiddenPath(subdirPath)) {
            continue;
          }

          // 递归
          stack.push(subdirPath);
        }
      } catch (Throwable ignore) {
      }
    }
  }

  public void stopAll() {
    List<PathWatcher> lwatchers;
    synchronized (watchers) {
      if (watchers.isEmpty()) {
        return;
      }
      lwatchers = new ArrayList<>(watchers.values());
      watchers.clear();
    }

    try {
      for (PathWatcher watcher : lwatchers) {
        watcher.stopWatching();
      }
    } catch (ConcurrentModificationException e) {
    }
  }

  public void unwatch(String path) {
    List<PathWatcher> removed = new ArrayList<>();
    synchronized (watchers) {
      if (watchers.isEmpty() || path == null) {
        return;
      }
      // Keys are compared as Files built in watchTree; watchers of all subfolders under the path
      // are removed as well.
      File root = new File(path);
      // For example, unwatch("/sdcard/DCIM") removes the keys /sdcard/DCIM and /sdcard/DCIM/x, but
      // not /sdcard/DCIMx.
      String prefix = root.getPath().endsWith("/") ? root.getPath() : root.getPath() + "/";
      Iterator<Map.Entry<File, PathWatcher>> it = watchers.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<File, PathWatcher> entry = it.next();
        if (entry.getKey().equals(root) || entry.getKey().getPath().startsWith(prefix)) {
          removed.add(entry.getValue());
          it.remove();
        }
      }
    }
    for (PathWatcher watcher : removed) {
      watcher.stopWatching();
    }
  }
}
