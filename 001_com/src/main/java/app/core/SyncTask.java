/*
 * Moves a list of source files into a target directory along one of three routes chosen in the
 * constructor. When source and target are on the same device, doWork renames entry by entry, asks
 * about name clashes and records moved paths for the scan store and media store. Entries it cannot
 * rename fall through to the superclass's work. A shared network server root uses a single
 * fileSystem.moveFiles call. Otherwise the superclass's work runs, and if the destinations
 * reported through event 13 exist, a nested CopyTask follows over the same files.
 */
package app.core;

import android.os.Build;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.utils.MediaErrorHandler;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.PathFile;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.impl.local.LocalFileObject;
import com.pelvorix.fs.impl.media.MediaStoreUpdater;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SyncTask extends ArchiveTask {
    /**
     * Set only when the destination path type is 0 and the first source is on the same device;
     * selects the rename route in doWork.
     */
    boolean sameDevice = false;

    /**
     * Set only for a non-root network destination sharing its server root with the first source;
     * selects the single moveFiles call.
     */
    boolean sameParent = false;

    /**
     * When true, the nested CopyTask runs even if a recorded destination is missing.
     */
    boolean mediaPath = false;

    /**
     * Sources renamed successfully, plus whatever the nested CopyTask reports as processed.
     */
    protected List<FileObject> movedFiles = new ArrayList<FileObject>();

    protected CopyTask subTask = null;

    /**
     * The first destination reported by event 13; later reports overwrite secondaryDest instead.
     */
    private String primaryDest = null;

    private String secondaryDest = null;

    private List<String> scannedDirs = new ArrayList<String>();

    private List<String> scannedFolders = new ArrayList<String>();

    private List<String> scannedLinks = new ArrayList<String>();

    /**
     * Absolute paths of every regular file found under a local destination after a move; these are
     * inserted into the media store.
     */
    private List<String> movedFilePaths = new ArrayList<String>();

    /**
     * Local source directories, each ending in "/", removed from the scan store and deleted as
     * folders from the media store.
     */
    private List<String> movedDirPaths = new ArrayList<String>();

    private List<String> movedFileList = new ArrayList<String>();

    /**
     * Starts at 1 and ORs in the media type of each file collected, then accompanies the added and
     * removed notifications.
     */
    private int mediaFlags = 1;

    /**
     * Set only after a successful rename or directory merge; refreshMediaStore returns at once
     * while it is false.
     */
    private boolean mediaRefreshNeeded = false;

    /**
     * When set, clash decisions are requested from it instead of from this task.
     */
    private Task listener;

    /**
     * Decided from the first entry in the rename route; chooses whether the media store refresh
     * happens in doWork's finally block or in onFinish.
     */
    private boolean isExternalStorage = false;


    /**
     * Reads sourceFiles.get(0), so at least one source is needed.
     */
    public SyncTask(FileSystemManager managers, List<FileObject> fs, FileObject dest) {
        super(managers, fs, dest);
        String destPath = dest.getDisplayPath();
        if (PathUtils2.getPathType(destPath) == 0) {
            sameDevice = PathUtils2.isOnSameDevice(sourceFiles.get(0).getDisplayPath(),
                    dest.getDisplayPath());
        } else {
            if (PathUtils2.isNetworkPath(dest.getDisplayPath())
                    && PathUtils2.getServerRoot(dest.getDisplayPath()).equals(PathUtils2.getServerRoot(sourceFiles.get(0).getDisplayPath()))
                    && !PathUtils2.isRootPath(dest.getDisplayPath())) {
                sameParent = true;
            }
        }
        if (PathUtils2.isMediaPath(destPath)) {
            mediaPath = true;
        }
        // Marked as not restartable, with task type 3 both in the field and in the task
        // parameters.
        restartable = false;
        type = 3;
        putParam("task_type", 3);
    }


    /**
     * Walks the tree depth first. Only regular files are added to list, each also adding its media
     * type to mediaFlags. A directory whose listFiles returns null is passed over.
     */
    private void collectFiles(File file, List<String> dirs, List<String> folders, List<String> links, List<String> list) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    collectFiles(f, dirs, folders, links, list);
                }
            }
        } else {
            mediaFlags |= MediaTypeUtil.getMediaType(file.getAbsolutePath());
            list.add(file.getAbsolutePath());
        }
    }

    /**
     * The source no longer exists after the move, so its kind is judged from the destination. For
     * example, "/sdcard/a" moved onto a directory is stored as "/sdcard/a/". The local destination
     * is then walked to collect the new file paths.
     */
    private void recordMove(String src, String dest) {
        if (PathUtils2.isLocalFilePath(src)) {
            File destFile = new File(dest);
            if (destFile.isDirectory()) {
                if (!src.endsWith("/")) {
                    src = src + "/";
                }
                movedDirPaths.add(src);
            } else {
                movedFileList.add(src);
            }
        }

        if (PathUtils2.isLocalFilePath(dest)) {
            collectFiles(new File(dest), scannedDirs, scannedFolders, scannedLinks, movedFilePaths);
        }
    }

    /**
     * Non-stream paths go to fileSystem.exists. Stream paths are probed by opening an input
     * stream, where a non-null stream means the path exists. A FileSystemException is logged and
     * counts as missing, and the stream is closed in every case.
     */
    private boolean destExists(String destDir) {
        if (!PathUtils2.isStreamPath(destDir)) {
            try {
                return fileSystem.exists(destDir);
            } catch (FileSystemException e) {
                Logger.log("Move", "exist failed - " + PathUtils2.toLogPath(destDir));
                return false;
            }
        }
        boolean ret = false;
        InputStream is = null;
        try {
            is = fileSystem.openInputStream(destDir);
            if (is != null) {
                ret = true;
            }
        } catch (FileSystemException e) {
            Logger.log("Move", "exist failed - " + PathUtils2.toLogPath(destDir));
        } finally {
            FileUtils.closeQuietly(is);
        }
        return ret;
    }

    // Merges srcDir into the tree under prefix entry by entry, replacing existing files.
    private boolean moveDirectory(File srcDir, String oldPrefix, String prefix) throws FileSystemException {
        if (!srcDir.isDirectory()) {
            return false;
        }
        File[] files = srcDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (resumeIfRequested()) {
                    return false;
                }
                // oldPrefix stays fixed through recursion, so the relative part is kept. For
                // example, oldPrefix "/a/src", prefix "/b/dst" and file "/a/src/x/y" give
                // "/b/dst/x/y".
                File destFile = new File(prefix + files[i].getAbsolutePath().substring(oldPrefix.length()));
                if (files[i].isDirectory()) {
                    if (destFile.exists()) {
                        // A plain file standing where a directory must go aborts the merge.
                        if (!destFile.isDirectory()) {
                            return false;
                        }
                        if (!moveDirectory(files[i], oldPrefix, prefix)) {
                            return false;
                        }
                    } else {
                        if (!files[i].renameTo(destFile)) {
                            return false;
                        }
                    }
                } else {
                    if (destFile.exists()) {
                        if (destFile.isDirectory()) {
                            return false;
                        } else {
                            // An existing file at the destination is deleted first, so the rename
                            // can replace it.
                            LocalFile.delete(FexApplication.getInstance(), destFile.getAbsolutePath());
                            if (!files[i].renameTo(destFile)) {
                                return false;
                            }
                        }
                    } else {
                        if (!files[i].renameTo(destFile)) {
                            return false;
                        }
                    }
                }
            }
        }
        // Reached only when every entry was moved, so the emptied source directory is removed.
        LocalFile.delete(FexApplication.getInstance(), srcDir.getAbsolutePath());
        return true;
    }

    /**
     * Moved source paths, directories first, are dropped from the scan store and the new
     * destination paths are added. endUpdate in the finally block closes the batch opened by
     * beginUpdate in doWork even when this fails.
     */
    private void finishMediaUpdate(List<String> deletedPaths) {
        try {
            List<String> paths = new ArrayList<String>(movedFileList.size() + movedDirPaths.size());
            for (String f : movedDirPaths) {
                if (f == null) {
                    continue;
                }
                paths.add(f);
            }

            for (String f : movedFileList) {
                if (f == null) {
                    continue;
                }
                paths.add(f);
            }

            if (paths.size() > 0) {
                ScanResultStore.getInstance().removePaths(paths);
            }
            if (deletedPaths.size() > 0) {
                ScanResultStore.getInstance().addPaths(deletedPaths);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ScanResultStore.getInstance().endUpdate(true);
        }
    }

    @Override
    public void handleEvent(int event, Object... obj) {
        // For event 13, obj[1] holds a destination path string.
        if (event == 13) {
            if (CommonUtils.isBlank(primaryDest)) {
                primaryDest = (String) obj[1];
            } else {
                secondaryDest = (String) obj[1];
            }
        } else {
            super.handleEvent(event, obj);
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();

        // For external storage the refresh has already run in doWork's finally block, so it is not
        // repeated here.
        if (!isExternalStorage) {
            refreshMediaStore();
        }
    }

    public List<String> getMovedFilePaths() {
        return movedFilePaths;
    }

    public List<FileObject> getMovedFiles() {
        return movedFiles;
    }

    @Override
    public void removeHandler(EventSource handler) {
        super.removeHandler(handler);
        // Handlers given to the nested task in doWork are detached from it as well.
        if (subTask != null) {
            subTask.removeHandler(handler);
        }
    }

	public List<String> getScannedFolders() {
		return scannedFolders;
	}

	public List<String> getScannedDirs() {
		return scannedDirs;
	}

	public List<String> getScannedLinks() {
		return scannedLinks;
	}

    public void setListener(Task listener) {
        this.listener = listener;
    }

    /**
     * Inserts new paths before deleting old folders and files. Only an insert failure is caught;
     * it skips the deletes and is passed to MediaErrorHandler.
     */
    protected void refreshMediaStore() {
        if (!mediaRefreshNeeded) {
            return;
        }
		try {
			MediaStoreUpdater.insertFiles(movedFilePaths, null);
			MediaStoreUpdater.deleteFolders(movedDirPaths);
			MediaStoreUpdater.deleteFiles(movedFileList);
		} catch (MediaStoreInsertException e) {
			e.printStackTrace();
			MediaErrorHandler.handle();
		}
    }

    @Override
    public boolean doWork() {
        String root = AppPaths.getPrimaryPath();
        if (!(PathUtils2.startsWithPath(root, PathUtils2.toLocalPath(targetDir.getDisplayPath())))) {
            for (FileObject s : sourceFiles) {
                if (!(s instanceof LocalFileObject)) {
                    break;
                }

                if (!(PathUtils2.startsWithPath(root, PathUtils2.toLocalPath(s.getDisplayPath())))) {
                    break;
                }
            }
        }
        // The invalidTarget flag from the superclass ends the task with result 14.
        if (invalidTarget) {
            setResult(14, new TaskEvent.MessageResult("Error", null));
            return false;
        }

        if (!showProgressDetails) {
            stats.showSize = false;
            stats.showCount = false;
            stats.showSpeed = false;
        }

        if (sameDevice) {
            List<ArchiveEntry> untakenFiles = new ArrayList<ArchiveEntry>();
            List<String> deletedList = new ArrayList<String>();
            // Progress here counts entries only; count and size display are switched off.
            stats.totalCount = entries.size();
            stats.showCount = false;
            stats.showSize = false;
            notifyHandlers(stats);

            // Reads the first entry, so the rename route needs a non-empty entries list.
            isExternalStorage = PathUtils2.isExternalStoragePath(entries.get(0).file.getPath());
            List<FileObject> deletedFiles = new ArrayList<FileObject>();
            List<FileObject> taskSrcFiles = new ArrayList<FileObject>();
            // Declared outside the try block so the catch block knows which entries were not
            // reached.
            int i = 0;
			try {
                ScanResultStore.getInstance().beginUpdate();

                for (; i < entries.size(); i++) {
                    if (resumeIfRequested()) {
                        return false;
                    }
                    String src = entries.get(i).file.getDisplayPath();
                    String dest = entries.get(i).target;
                    // An entry already at its target is counted as done without any work.
                    if (PathUtils2.isSamePath(src, dest)) {
                        sendEvent(1, 1L, src);
                        notifyHandlers(stats);
                        continue;
                    }
                    File srcFile;
                    File destFile;
                    // From API 17 on, display paths are converted to local paths before building
                    // File objects; older versions use them as they are.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        srcFile = new File(PathUtils2.toLocalPath(src));
                        destFile = new File(PathUtils2.toLocalPath(dest));
                    } else {
                        srcFile = new File(src);
                        destFile = new File(dest);
                    }
                    // A name the target already holds is put to the user: overwrite 1, keep both 2,
                    // skip 3 (or 4, skip all), anything else stops the move.
                    if (destFile.exists() && LocalFile.isLocalPath(destFile.getAbsolutePath())
                            && LocalFile.isLocalPath(srcFile.getAbsolutePath())) {
                        // The XOR is true when exactly one side is on secondary storage, for
                        // example an internal source and a secondary destination; overwriting
                        // across them ends the task with result 16.
                        boolean cross = LocalFile.isOnSecondaryStorage(srcFile.getAbsolutePath())
                                ^ LocalFile.isOnSecondaryStorage(destFile.getAbsolutePath());
                        AccessTasks.TaskState state = (listener == null ? this : listener)
                                .requestDecision(AccessTasks.FileTask.class, dest,
                                false, entries.get(i).file, fileSystem.getFileObject(dest));
                        if (state.result == 3 || state.result == 4) {
                            sendEvent(1, 1L, src);
                            notifyHandlers(stats);
                            continue;
                        }

                        if (state.result == 1) {
                            if (cross) {
                                setResult(16, new TaskEvent.MessageResult(
                                        (String) FexApplication.getInstance().getText(2131822553),
                                        null));
                                return false;
                            } else if (destFile.isDirectory()) {
                                if (!moveDirectory(srcFile, srcFile.getAbsolutePath(), destFile.getAbsolutePath())) {
                                    if (resumeIfRequested()) {
                                        ConnectionManager.getInstance().invalidate(entries.get(i).file.getDisplayPath().endsWith("/") ? entries.get(i).file.getDisplayPath() + "*" : entries.get(i).file.getDisplayPath() + "/*");
                                        ConnectionManager.getInstance().invalidate(targetDir.getDisplayPath().endsWith("/") ? targetDir.getDisplayPath() + "*" : targetDir.getDisplayPath() + "/*");
                                        return false;
                                    } else {
                                        untakenFiles.add(entries.get(i));
                                    }
                                    continue;
                                } else {
                                    deletedFiles.add(entries.get(i).file);
                                    taskSrcFiles.add(new PathFile(targetDir, entries.get(i).file.getName()));
                                    sendEvent(1, 1L, src);
                                    notifyHandlers(stats);
                                    recordMove(src, dest);
                                    mediaRefreshNeeded = true;
                                    continue;
                                }
                            } else {
                                // The existing file is deleted and control falls through to the
                                // rename below.
                                LocalFile.delete(FexApplication.getInstance(), destFile.getAbsolutePath());
                            }
                        } else if (state.result != 2) {
                            return false;
                        } else {
                            // Keep both: the entry is renamed to a free name derived from dest.
                            dest = FileUtils.getUniquePath(dest);
                            destFile = new File(dest);
                            sendEvent(1, 1L, src);
                            notifyHandlers(stats);
                        }
                    }

                    if (LocalFile.isLocalPath(srcFile.getAbsolutePath())) {
                        boolean result = LocalFile.rename(srcFile.getAbsolutePath(),
                                destFile.getAbsolutePath());
                        if (!result) {
                            // If the rename fails and the destination parent is on removable
                            // storage but not a local path, that mount point's cache is
                            // invalidated and the rename is tried once more.
                            String parent = PathUtils2.getParentPath(destFile.getAbsolutePath());
                            if (parent != null && !LocalFile.isLocalPath(parent) && LocalFile.isOnRemovableStorage(parent)) {
                                String rootPath = ConnectionManager.getInstance().findMountPoint(parent);
                                if (rootPath != null) {
                                    ConnectionManager.getInstance().invalidate(rootPath);
                                }
                                result = LocalFile.rename(srcFile.getAbsolutePath(),
                                        destFile.getAbsolutePath());
                            }
                        }

                        // The source goes to the removed list, its new location under targetDir to
                        // the added list, and the destination path to the scan-store additions.
                        if (result) {
                            movedFiles.add(entries.get(i).file);
                            recordMove(src, dest);
                            mediaRefreshNeeded = true;
                            deletedFiles.add(entries.get(i).file);
                            taskSrcFiles.add(new PathFile(targetDir, destFile.getName()));
                            deletedList.add(destFile.getAbsolutePath());
                        } else {
                            untakenFiles.add(entries.get(i));
                        }
                    }
                    sendEvent(1, 1L, src);
                    notifyHandlers(stats);
                }
            } catch (Exception e1) {
                // Entries not moved so far are handed on below
                for (int j = i; j < entries.size(); j++) {
                    untakenFiles.add(entries.get(j));
                }
			} finally {
                // These steps run on early returns and exceptions too, so the scan batch is closed
                // and listeners hear of every rename completed so far.
                finishMediaUpdate(deletedList);
				if (isExternalStorage) {
					refreshMediaStore();
				}

                ConnectionManager.getInstance().notifyFilesAdded(taskSrcFiles, mediaFlags);
                ConnectionManager.getInstance().notifyFilesRemoved(deletedFiles, mediaFlags);
            }
            // When every entry was renamed the task is done; otherwise only the entries that were
            // not renamed go on to the superclass's work.
            if (untakenFiles.size() == 0) {
                return true;
            }

            entries = untakenFiles;
			resetEntries();
        } else if (sameParent) {
            // Any exception from the single move call yields false.
            try {
                return fileSystem.moveFiles(sourceFiles, targetDir);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Only sources whose target differs from their own path are handed to the nested task.
        List<FileObject> tempfiles = new ArrayList<FileObject>();
        for (int i = 0; i < entries.size(); i++) {
            if (!(PathUtils2
                    .isSamePath(entries.get(i).file.getDisplayPath(), entries.get(i).target))) {
                tempfiles.add(entries.get(i).file);
            }
        }
        // If the superclass's work fails, or no entry needs moving, its result is returned as it
        // is.
        boolean ret = super.doWork();
        if (!ret || tempfiles.size() <= 0) {
            return ret;
        }
        // True when a recorded destination is non-blank but destExists reports it missing.
        boolean notExits = (CommonUtils.isNotBlank(primaryDest) && !destExists(primaryDest))
                || (CommonUtils.isNotBlank(secondaryDest) && !destExists(secondaryDest));
        if (!notExits || mediaPath) {
            // The nested task runs only with no exclusions or with exclude mode 0; otherwise the
            // move still reports success.
            if (excludePaths == null || excludePaths.size() == 0 || excludeMode == 0) {
                subTask = new CopyTask(fileSystem, tempfiles, false);
                subTask.excludePaths = excludePaths;
                // The nested task shares this task's exclusions, decision listener, handlers and
                // parent, and its stats are marked nested with type 3 so progress reads as part of
                // this move.
                subTask.stats.taskType = 3;
                subTask.stats.nested = true;
                subTask.setDecisionListener(getDecisionListener());
                subTask.addHandlers(getHandlers());
                subTask.setParent(this);
                subTask.run(false);

                movedFiles.addAll(subTask.processedFiles);
            }
            return true;
        }
        // A missing destination ends the task with result 10000 and an empty message.
        setResult(10000, new TaskEvent.MessageResult("", null));
        return false;
    }
}
