package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileInfo2;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pastes files into a folder: each source becomes an entry under the target folder, and a nested
 * CopyTask writes them, asking the decision listener about names that already exist.
 */
public class ArchiveTask extends Task {
	protected FileSystemManager fileSystem;
	protected List<FileInfo2> sourceFiles;
	public FileInfo2 targetDir;
	public String targetPath;
	protected List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
	protected CopyTask copyTask;

	public ArchiveTask(FileSystemManager fileSystem, List<FileInfo2> sourceFiles, FileInfo2 targetDir) {
		this.fileSystem = fileSystem;
		this.sourceFiles = new ArrayList<FileInfo2>(sourceFiles);
		this.targetDir = targetDir;
		this.targetPath = targetDir.getPath();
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

	public List<FileInfo2> getSourceFiles() {
		return this.sourceFiles;
	}

	/**
	 * Overwriting is offered unless a source sits in the target folder itself, where it would
	 * replace the file with itself.
	 */
	public boolean isOverwriteAllowed() {
		for (FileInfo2 f : sourceFiles) {
			if (targetPath.equals(PathUtils2.getParentPath(f.getPath()))
					|| (targetPath + "/").equals(PathUtils2.getParentPath(f.getPath()))) {
				return false;
			}
		}
		return true;
	}

	protected void resetEntries() {
		entries.clear();
		String base = targetPath.endsWith("/") ? targetPath : targetPath + "/";
		for (FileInfo2 f : sourceFiles) {
			entries.add(new ArchiveEntry(f, base + f.getName(), f.length()));
		}
	}

	@Override
	public boolean doWork() {
		resetEntries();
		copyTask = new CopyTask(fileSystem, entries, false);
		copyTask.setParent(this);
		copyTask.setDecisionListener(getDecisionListener());
		copyTask.addHandlers(getHandlers());
		copyTask.stats = stats;
		copyTask.execute();
		TaskEvent result = copyTask.getResult();
		setResult(result.code, result.data);
		return copyTask.getState() == 4;
	}
}
