/*
 * Aggregates file counts, directory counts and sizes per folder during a scan, keyed by path in a
 * concurrent map. Each processed task adds its totals to its own entry and to every ancestor
 * folder from its root downward. Pending tasks are queued instead of counted and become the result
 * list on flush. Root paths arrive through onExcluded, and flush or a snapshot request starts
 * preloading the root entries. removeItems subtracts removed items from their ancestors, keeping
 * the totals in step.
 */
package app.core;

import android.text.TextUtils;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FolderGroupFilter extends CountingSampler {

    /**
     * Only ever moved from false to true, through compareAndSet in flushFolders; nothing here
     * resets it, so root preloading starts at most once per instance.
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * Shared with every FolderStats created here; entries made for ancestors are keyed with a
     * trailing "/".
     */
    private final ConcurrentHashMap<String, FolderStats> folderCache
            = new ConcurrentHashMap<>();

    /**
     * Holds stats of tasks marked pending, without adding their counts; flush copies them into
     * resultList.
     */
    private final ConcurrentLinkedQueue<FolderStats> pendingQueue = new ConcurrentLinkedQueue<>();

    private ArrayList<FolderStats> resultList = new ArrayList<>();

    /**
     * Root folders, set by onExcluded. A path belongs to the first root it starts with, so list
     * order decides the root when roots nest.
     */
    private List<String> folderPaths = Collections.emptyList();

    // 返回 path 所在的根目录，以及根目录之下的各级父目录
    private List<String> parentFolders(String path) {
        String parent = null;
        for (String p : folderPaths) {
            if (path.startsWith(p)) {
                parent = p;
                break;
            }
        }

        List<String> parents = new ArrayList<>();
        // A path under no root is logged and gets no parents, so only its own entry is touched.
        if (parent == null) {
            Logger.e("FolderGroupFilter", "error: " + path);
            return parents;
        }

        // The root itself has no ancestors inside the scan.
        if (parent.length() == path.length()) {
            return parents;
        }
        parents.add(parent);
        // Scanning starts one past the root, so the separator right after the root is not counted
        // twice. For example, root "/sdcard" and path "/sdcard/a/b/c.txt" give "/sdcard",
        // "/sdcard/a" and "/sdcard/a/b". A path ending in a separator also yields itself without
        // the slash.
        for (int i = parent.length() + 1; i < path.length(); i++) {
            if (path.charAt(i) == File.separatorChar) {
                parent = path.substring(0, i);
                parents.add(parent);
            }
        }

        return parents;
    }

    private void flushFolders() {
        if (folderPaths == null || folderCache.isEmpty()) {
            return;
        }

        // Only the caller that flips the flag goes on; every later or concurrent call returns at
        // once.
        if (!scanning.compareAndSet(false, true)) {
            return;
        }

        for (String path : folderPaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            FolderStats folderStats = folderCache.get(path);
            if (folderStats == null) {
                continue;
            }

            // Only root entries are preloaded here; deeper entries start preloading when fetched
            // through getFolder.
            folderStats.startPreload();
        }
    }

    @Override
    public final void process(AnalyzeTask task) {
        String path = task.getPath();

        // 取出(或创建)该 folder 的统计对象，并累加本次增量
        FolderStats stat = new FolderStats(
                folderCache,
                path,
                task.getFileCount(),
                task.getDirCount(),
                task.getTotalSize()
        );

        // A read followed by putIfAbsent: if another thread stores an entry in between,
        // putIfAbsent returns that entry and it replaces the new one. After this block, stat
        // equals oldValue exactly when an entry already existed.
        FolderStats oldValue = folderCache.get(path);
        if (oldValue == null) {
            oldValue = folderCache.putIfAbsent(path, stat);
        }

        if (oldValue != null) {
            stat = oldValue;
        }

        if (task.isPending()) {
            pendingQueue.add(stat);
            return;
        }

        // A newly stored entry was built with the task's counts, so only an existing one needs
        // addCounts; adding in both cases would count the task twice.
        if (stat == oldValue) {
            oldValue.addCounts(task.getFileCount(), task.getDirCount(), task.getTotalSize());
        }

        // 向上递归时跳过自己，只对父目录累加
        List<String> parents = parentFolders(path);
        if (parents.isEmpty()) {
            return;
        }

        // Six or more ancestors, meaning the root plus at least five folders below it, switch this
        // entry to sync mode.
        if (parents.size() > 5) {
            stat.setSyncMode(true);
        }

        for (String parentPath : parents) {
            if (!parentPath.endsWith("/")) {
                parentPath += "/";
            }

            // Skips the ancestor equal to the path itself, as with "/sdcard/a/", which
            // parentFolders reports as "/sdcard/a".
            if (path.length() == parentPath.length()) {
                continue;
            }

            FolderStats parentStats = folderCache.get(parentPath);
            // A missing ancestor is created holding the task's counts. If putIfAbsent stores it,
            // parentStats stays null and nothing more is added. If another thread got there first,
            // its entry is returned and receives the counts.
            if (parentStats == null) {
                stat = new FolderStats(
                        folderCache,
                        parentPath,
                        task.getFileCount(),
                        task.getDirCount(),
                        task.getTotalSize()
                );
                parentStats = folderCache.putIfAbsent(parentPath, stat);
            }

            if (parentStats != null) {
                // 累加到每个父目录
                parentStats.addCounts(task.getFileCount(), task.getDirCount(), task.getTotalSize());
            }
        }
    }

    @Override
    public void flush() {
        Logger.log(FolderGroupFilter.class.getSimpleName(), "finish!");

        // Replaces resultList with the entries queued since the last flush, then empties the
        // queue.
        resultList = new ArrayList<>(pendingQueue);
        pendingQueue.clear();

        flushFolders();
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean removeItems(List<FileItem> items) {
        for (FileItem fileObject : items) {
            if (fileObject == null) {
                continue;
            }

            // Detaches the item from its direct parent's stats, looked up by the path from
            // getParentPath.
            String parent = PathUtils2.getParentPath(fileObject.getPath());
            FolderStats folderStats = folderCache.get(parent);

            if (folderStats != null) {
                folderStats.removeChild(fileObject);
            }

            // Non-folder items subtract one file by default; count starts at 1 and dirCount at 0
            // for that case.
            int count = 1;
            int dirCount = 0;
            if (fileObject instanceof FilePathItem) {
                FilePathItem stat = (FilePathItem) fileObject;
                // A folder of size 0 is only dropped from resultList, under this object's lock;
                // its ancestors are not changed.
                if (stat.getSize() == 0) {
                    synchronized (this) {
                        this.resultList.remove(stat);
                    }
                    continue;
                }

                // Removing the folder's own entry supplies the counts to subtract. A folder that
                // was never tracked subtracts nothing and its ancestors stay as they are.
                FolderStats folder = folderCache.remove(stat.getPath());
                if (folder == null) {
                    continue;
                }

                count = folder.getFileCount();
                dirCount = folder.getDirCount();
            }

            // The size subtracted comes from the item itself, not from its cache entry.
            long totalSize = fileObject.getSize();
            List<String> parents = parentFolders(fileObject.getPath());
            if (parents.isEmpty()) {
                continue;
            }

            for (String parent1 : parents) {
                String parentPath = parent1;
                if (!parentPath.endsWith("/")) {
                    parentPath += "/";
                }

                if (fileObject.getPath().length() == parentPath.length()) {
                    continue;
                }

                FolderStats folder = folderCache.get(parentPath);
                if (folder == null) {
                    continue;
                }

                // Applies the negated amounts to every tracked ancestor. A plain 4 KB file takes
                // off one file, zero dirs and 4 KB; a folder entry holding 3 files and 1 dir takes
                // off 3 and 1 plus the folder's size.
                folder.addCounts(0 - count, 0 - dirCount, 0 - totalSize);
                Logger.e("lgf", "update after remove fileobject:" + folder.getPath() + "|" + folder.getFileCount() + "|" + folder.getDirCount() + "|" + folder.getSize());
            }
        }
        return true;
    }

    @Override
    public void onExcluded(List<String> paths) {
        super.onExcluded(paths);

        // This list supplies the roots used by parentFolders, flushFolders and getFolderSnapshot.
        folderPaths = paths;
    }

    public final Map<String, FolderStats> getFolderSnapshot() {
        // Builds a new map of root entries only; the values are the live FolderStats objects, not
        // copies. Building it also triggers the one-time root preload.
        Map<String, FolderStats> result = new HashMap<>();
        List<String> paths = folderPaths;
        if (paths == null) {
            return result;
        }
        for (String path : paths) {
            FolderStats folderStats = folderCache.get(path);
            if (folderStats == null) {
                continue;
            }
            result.put(path, folderStats);
        }
        flushFolders();
        return result;
    }

    public final FolderStats getFolder(String path) {
        // Exact key lookup: a hit starts that entry's preload and a miss returns null.
        FolderStats folderStats = folderCache.get(path);
        if (folderStats != null) {
            folderStats.startPreload();
        }

        return folderStats;
    }

}
