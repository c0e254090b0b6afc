package app.core;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.media.MediaStoreUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes files and folders with everything in them, counting them in stats. Paths in
 * excludePaths are kept, and so are the folders that hold them. The deleted files are listed in
 * processedFiles and taken out of the media store.
 */
public class CopyTask extends Task {
	protected FileSystemManager fileSystem;
	protected List<FileObject> sourceFiles;
	/** Paths to keep (e.g. the files a move did not copy). */
	public List<String> excludePaths;
	/** The top-level files that are gone. */
	public List<FileObject> processedFiles = new ArrayList<FileObject>();
	private final List<String> deleted = new ArrayList<String>();

	/** recycle: the recycle bin is not in this build, so files are always deleted. */
	public CopyTask(FileSystemManager fileSystem, List<FileObject> files, boolean recycle) {
		this.fileSystem = fileSystem;
		this.sourceFiles = new ArrayList<FileObject>(files);
		type = 2;
		putParam("task_type", 2);
	}

	public List<FileObject> getSourceFiles() {
		return sourceFiles;
	}

	@Override
	public boolean doWork() {
		stats.totalCount = sourceFiles.size();
		stats.processedCount = 0;
		try {
			for (FileObject f : sourceFiles) {
				if (resumeIfRequested()) {
					return false;
				}
				stats.currentPath = f.getPath();
				if (delete(f.getPath())) {
					processedFiles.add(f);
				}
				stats.processedCount++;
				notifyHandlers(stats);
			}
		} catch (FileSystemException e) {
			setResult(10000, new TaskEvent.MessageResult(e.getMessage() == null ? e.toString() : e.getMessage(), e));
			return false;
		} finally {
			MediaStoreUpdater.deleteFiles(deleted);
		}
		return true;
	}

	/** True when the path is gone; a folder that holds a kept path stays. */
	private boolean delete(String path) throws FileSystemException {
		if (excludePaths != null && excludePaths.contains(path)) {
			return false;
		}
		boolean all = true;
		if (fileSystem.isDirectory(path)) {
			for (FileObject child : fileSystem.listFiles(path, true)) {
				all &= delete(child.getPath());
			}
		}
		if (!all || !fileSystem.delete(path)) {
			return false;
		}
		deleted.add(path);
		return true;
	}
}
