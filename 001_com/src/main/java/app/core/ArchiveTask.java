package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;
import com.pelvorix.fs.impl.media.MediaStoreUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pastes (copies) files into a folder: each source becomes an entry under the target folder,
 * folders with everything in them, bytes counted in stats. A name that already exists is put to
 * the decision listener as a FileTask: result 1 overwrites, 2 keeps both under a new name, 3 skips,
 * 4 skips this and every later conflict, anything else cancels. Copied files are added to the
 * media store.
 */
public class ArchiveTask extends Task {
	protected FileSystemManager fileSystem;
	protected List<FileObject> sourceFiles;
	public FileObject targetDir;
	public String targetPath;
	protected List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
	/** The target lies in one of the source folders: nothing can be pasted there. */
	protected boolean invalidTarget;
	/** A source was not found (null): it is left out, and the task fails when run. */
	protected boolean missingSource;
	/** Whether the progress shows sizes, counts and speed. */
	protected boolean showProgressDetails = true;
	/** 0: a move deletes every source but those the copy skipped; otherwise it deletes none. */
	protected int excludeMode;
	/** The sources the user chose not to copy (a conflict skipped). */
	public List<String> excludePaths;
	private boolean skipAll;
	/** A restart after a failure overwrites what the first run left instead of asking. */
	private boolean autoConfirm;
	private final List<String> copied = new ArrayList<String>();

	public ArchiveTask(FileSystemManager fileSystem, List<FileObject> sourceFiles, FileObject targetDir) {
		this.fileSystem = fileSystem;
		this.sourceFiles = new ArrayList<FileObject>(sourceFiles);
		missingSource = this.sourceFiles.removeAll(Collections.singleton(null));
		this.targetDir = targetDir;
		this.targetPath = targetDir.getPath();
		for (FileObject f : this.sourceFiles) {
			if (f.isDirectory() && (targetPath + "/").startsWith(f.getPath() + "/")) {
				invalidTarget = true;
			}
		}
		resetEntries();
		restartable = true;
		type = 1;
		putParam("task_type", 1);
	}

	private EventSource.ProgressInfo lastProgress;

	@Override
	public void notifyHandlers(EventSource.ProgressInfo inf) {
		this.lastProgress = inf;
		super.notifyHandlers(inf);
	}

	/** The progress last reported to the handlers, null before the first report. */
	public EventSource.ProgressInfo getLastProgress() {
		return this.lastProgress;
	}

	public List<FileObject> getSourceFiles() {
		return this.sourceFiles;
	}

	/**
	 * Overwriting is offered unless a source sits in the target folder itself, where it would
	 * replace the file with itself.
	 */
	public boolean isOverwriteAllowed() {
		for (FileObject f : sourceFiles) {
			if (targetPath.equals(PathUtils2.getParentPath(f.getPath()))
					|| (targetPath + "/").equals(PathUtils2.getParentPath(f.getPath()))) {
				return false;
			}
		}
		return true;
	}

	protected void resetEntries() {
		if (!entries.isEmpty()) {
			return;
		}
		String base = targetPath.endsWith("/") ? targetPath : targetPath + "/";
		for (FileObject f : sourceFiles) {
			entries.add(new ArchiveEntry(f, base + f.getName(), f.length()));
		}
	}

	@Override
	public boolean doWork() {
		if (invalidTarget) {
			setResult(14, new TaskEvent.MessageResult("Can't paste a folder into itself", null));
			return false;
		}
		if (missingSource) {
			setResult(10000, new TaskEvent.MessageResult("A file to paste does not exist", null));
			return false;
		}
		resetEntries();
		stats.totalSize = 0;
		// the notification and the progress dialog count bytes
		stats.bySize = stats.hasSize = true;
		stats.processedSize = 0;
		for (ArchiveEntry e : entries) {
			stats.totalSize += sizeOf(e.file);
		}
		try {
			for (ArchiveEntry e : entries) {
				e.extractable = !e.file.isDirectory() && !fileSystem.exists(e.target);
				if (!copy(e.file, e.target)) {
					return false;
				}
				e.extractable = false;
			}
		} catch (IOException | FileSystemException e) {
			setResult(10000, new TaskEvent.MessageResult(e.toString(), e));
			return false;
		}
		try {
			MediaStoreUpdater.insertFiles(copied, null);
		} catch (MediaStoreInsertException e) {
			e.printStackTrace();
		}
		return true;
	}

	private long sizeOf(FileObject file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		try {
			for (FileObject child : fileSystem.listFiles(file.getPath())) {
				size += sizeOf(child);
			}
		} catch (FileSystemException ignored) {
			// an unreadable folder counts as empty
		}
		return size;
	}

	/** A source the user chose not to copy; a move then keeps it. */
	private void skip(FileObject source) {
		if (excludePaths == null) {
			excludePaths = new ArrayList<String>();
		}
		excludePaths.add(source.getPath());
	}

	/**
	 * False when the user cancelled.
	 */
	private boolean copy(FileObject source, String target) throws IOException, FileSystemException {
		if (resumeIfRequested()) {
			return false;
		}
		if (fileSystem.exists(target) && !(source.isDirectory() && fileSystem.isDirectory(target))) {
			if (skipAll) {
				skip(source);
				return true;
			}
			int answer = 2;
			if (target.equals(source.getPath())) {
				// pasted into its own folder: a copy goes beside it under a new name, a move stays
				answer = type == 3 ? 3 : 2;
			} else if (autoConfirm) {
				answer = 1;
			} else if (getDecisionListener() != null) {
				getDecision(AccessTasks.FileTask.class).isMove = type == 3;
				AccessTasks.FileTask decision = requestDecision(AccessTasks.FileTask.class, target, null,
						source, fileSystem.getFileObject(target));
				answer = decision.result;
			}
			if (answer == 1) {
				if (target.equals(source.getPath())) {
					return true;
				}
				fileSystem.delete(target);
			} else if (answer == 2) {
				target = freeName(target);
			} else if (answer == 3 || answer == 4) {
				skipAll = answer == 4;
				skip(source);
				return true;
			} else {
				setResult(1, null);
				return false;
			}
		}
		if (source.isDirectory()) {
			fileSystem.mkdirs(target);
			for (FileObject child : fileSystem.listFiles(source.getPath())) {
				if (!copy(child, target + "/" + child.getName())) {
					return false;
				}
			}
		} else {
			stats.path = stats.currentPath = source.getPath();
			stats.currentName = source.getName();
			InputStream in = fileSystem.getInputStream(source.getPath());
			OutputStream out = fileSystem.getOutputStream(target);
			try {
				byte[] buf = new byte[65536];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					stats.processedSize += len;
					notifyHandlers(stats);
				}
			} finally {
				out.close();
				in.close();
			}
			copied.add(target);
		}
		return true;
	}

	/**
	 * "name (1).ext", "name (2).ext", ... the first that is free.
	 */
	private String freeName(String path) throws FileSystemException {
		String parent = PathUtils2.getParentPath(path);
		String name = PathUtils2.getFileName(path);
		int dot = name.lastIndexOf('.');
		String stem = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		String base = parent.endsWith("/") ? parent : parent + "/";
		for (int i = 1; ; i++) {
			String candidate = base + stem + " (" + i + ")" + ext;
			if (!fileSystem.exists(candidate)) {
				return candidate;
			}
		}
	}

	/** Whether the progress is kept out of sight (no sizes, counts or speed shown). */
	public boolean isSilent() {
		return !showProgressDetails;
	}

	public void setShowProgress(boolean show) {
		this.showProgressDetails = show;
	}

	public void setAutoConfirm(boolean autoConfirm) {
		this.autoConfirm = autoConfirm;
	}

	public ArrayList<ArchiveEntry> getEntries() {
		return new ArrayList<ArchiveEntry>(entries);
	}

	/** The path the source at sourcePath is copied to, or null when it is none of the sources. */
	public String resolveArchivePath(String sourcePath) {
		for (ArchiveEntry e : entries) {
			if (e.file.getPath().equals(sourcePath)) {
				return e.target;
			}
		}
		return null;
	}
}
