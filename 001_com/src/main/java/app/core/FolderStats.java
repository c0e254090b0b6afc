/*
 * Keeps running file, directory and byte totals for one folder and lists its immediate children on
 * demand. Listing reads the folder either through the document tree helper or through
 * File.listFiles, skips .nomedia, reuses entries from a shared path-keyed cache for subfolders and
 * wraps plain files in LocalFileItem. In sync mode getChildren lists on the calling thread and
 * keeps the list through a weak reference. Otherwise startPreload submits one pooled FutureTask,
 * also held weakly, and getChildren waits on it. removeChild strips an entry from whichever list
 * the current mode would hand out.
 */
package app.core;

import android.text.TextUtils;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;
import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FolderStats extends FilePathItem {
    // preload
    private volatile boolean childrenLoaded;
    /**
     * Selects the path that getChildren and removeChild take; volatile so a change made on another
     * thread is seen by the next call.
     */
    private volatile boolean syncMode;
    private final List<FileItem> children;
    /**
     * Held weakly, so once no caller keeps the task it may be collected, and the next startPreload
     * builds and submits a new one that reads the folder again.
     */
    private WeakReference<FutureTask<List<FileItem>>> preloadTask;
    private WeakReference<List<FileItem>> cachedChildren;
    // group
    private final AtomicLong size2;
    private final AtomicInteger dirCount;
    private final AtomicInteger fileCount;
    /**
     * Shared map from a directory path ending in a slash to that directory's stats; loadChildren
     * only looks entries up here and never adds any.
     */
    private final ConcurrentHashMap<String, FolderStats> cache;

    public FolderStats(ConcurrentHashMap<String, FolderStats> cache, String path, int fileCount, int dirCount, long sumCount){
        super(path, sumCount);
        this.cache = cache;
        this.dirCount = new AtomicInteger(dirCount);
        this.fileCount = new AtomicInteger(fileCount);
        this.size2 = new AtomicLong(sumCount);
        this.preloadTask = new WeakReference<>(null);
        this.cachedChildren = new WeakReference<>(null);
        this.syncMode = false;
        this.childrenLoaded = false;
        this.children = new ArrayList<>(fileCount + dirCount);
    }

    @Override
    public FileObject toFileObject() {
        return new FileGroup(getPath(), getDirCount(), getFileCount(), getSize(), this);
    }

    @Override
    public final long getSize() {
        return size2.get();
    }

    /**
     * Each counter is updated atomically but on its own, so a reader running between these calls
     * can see the new file count with the old size.
     */
    public void addCounts(int addFiles, int addDirs, long addSizeBytes) {
        fileCount.addAndGet(addFiles);
        dirCount.addAndGet(addDirs);
        size2.addAndGet(addSizeBytes);
    }

    /**
     * Blocks until a list is available. In async mode concurrent callers share one preload task,
     * so the folder is listed once while the task is still reachable. If the wait is interrupted
     * or the load throws, the caller gets an empty immutable list.
     */
    public final List<FileItem> getChildren() {
        List<FileItem> result = Collections.emptyList();
        if (childrenLoaded) {
            synchronized (this) {
                if (!children.isEmpty()) {
                    return children;
                }
            }
        }
        if (syncMode) {
            Logger.e("DirResultObject", "sync getChildren!!:" + getPath());
            // A weakly held earlier result is reused; after it has been collected the folder is
            // read again.
            result = cachedChildren.get();
            if(result == null) {
                result = loadChildren();
                cachedChildren = new WeakReference<>(result);
            }
        } else {
            Logger.e("DirResultObject", "async getChildren!!:" + getPath());
            // Reuses any task already started through startPreload, and future.get() waits for the
            // pooled thread to finish loading.
            FutureTask<List<FileItem>> future = startPreload();
            try {
                result = future.get();
            } catch (InterruptedException e) {
                // TODO 需要处理异常
                e.printStackTrace();
            } catch (ExecutionException e) {
                // TODO 需要处理异常
                e.printStackTrace();
            }
            // 存入缓存
            if(childrenLoaded) {
                synchronized (this) {
                    if(children.isEmpty()) {
                        children.addAll(result);
                    }
                }
            }
        }
        return result;
    }

    public final int getDirCount() {
        return dirCount.get();
    }

    public final int getFileCount() {
        return fileCount.get();
    }

    /**
     * Runs on whichever thread calls it. For an empty path or an empty or unreadable listing it
     * returns the shared immutable empty list; otherwise it returns a new ArrayList.
     */
    public List<FileItem> loadChildren() {
        final List<FileItem> result = Collections.emptyList();
        String path = getPath();
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        File file = new File(path);
        File[] fileList = file.listFiles();
        List<FileObject> childInfoList = null;

        // File.listFiles returns null when the path is not a directory or cannot be read, and that
        // case ends the load the same way as an empty folder does.
        if (PathUtils2.isDocumentTreePath(path)) {
            childInfoList = DocumentTreeHelper.listFiles(path, null);
            if (childInfoList == null || childInfoList.isEmpty()) {
                return result;
            }
        } else if (fileList == null) {
            return result;
        } else if (fileList.length == 0){
            return result;
        }
        List<FileItem> children;
        if(childInfoList != null) {
            children = new ArrayList<>(childInfoList.size());
        } else {
            children = new ArrayList<>(fileList.length);
        }
        // The same count picks the source for each index below, so the loop reads only from the
        // list it was sized for.
        int count = (childInfoList == null) ? fileList.length : childInfoList.size();
        for (int i = 0; i < count; i++) {
            FileObject info;
            if (childInfoList != null) {
                info = childInfoList.get(i);
            } else {
                info = new LocalFileObject(fileList[i]);
            }

            if (".nomedia".equalsIgnoreCase(info.getName())) {
                // 去掉nomedia的文件
                continue;
            }
            boolean isDir = info.getFileType().isDirectory();
            String filePath;
            filePath = info.getPath();
            // A trailing slash makes the path match the cache keys; for example /sdcard/DCIM
            // becomes /sdcard/DCIM/ before the lookup.
            if (!filePath.endsWith("/")) {
                filePath = info.getPath() + "/";
            }
            if (isDir) {
                // A subfolder with no cache entry is logged and left out, so the result can hold
                // fewer items than the listing.
                FileItem cacheData = cache.get(filePath);
                if (cacheData == null) {
                    Logger.e("DirResultObject", "null pointer:" + filePath);
                } else {
                    children.add(cacheData);
                }
            } else {
                children.add(new LocalFileItem(filePath, info.length(), info.lastModified()));
            }
        }
        return children;
    }

    /**
     * Returns null in sync mode, so callers must check the mode first. Locking on this object lets
     * only one thread create and submit the task; any later caller gets the same task for as long
     * as it is reachable.
     */
    public FutureTask<List<FileItem>> startPreload() {
        if(syncMode) {
            Logger.e("DirResultObject", "need not to preload in the SYNC mode!!");
            return null;
        }
        synchronized (this) {
            FutureTask<List<FileItem>> task = preloadTask.get();
            if(task == null) {
                // 任务不存在，则重新创建
                Logger.info("DirResultObject", "FutureTask is null!!, recreate it for:" + getPath());
                task = new FutureTask<List<FileItem>>(new Callable<List<FileItem>>() {
                    @Override
                    public List<FileItem> call() throws Exception {
                       return loadChildren();
                    }
                });
                preloadTask = new WeakReference<>(task);
                // 线程池启用预加载
                TaskExecutor.executePooled(task);
            }
            return task;
        }
    }

    /**
     * In async mode this waits for the preload task to finish while holding the object's lock, so
     * other synchronized calls such as startPreload wait as well. The removal changes the same
     * list object that getChildren handed out.
     */
    public synchronized void removeChild(FileItem info) {
        if (childrenLoaded) {
          children.remove(info);
        }
        // 处理list，从list中剔除
        if (syncMode) {
            List<FileItem> result = cachedChildren.get();
            if(result != null) {
                result.remove(info);
            }
        } else {
            FutureTask<List<FileItem>> task = preloadTask.get();
            if(task != null) {
                try {
                    List<FileItem> result = task.get();
                    result.remove(info);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void setSyncMode(boolean syncMode) {
        this.syncMode = syncMode;
    }
}
