package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileInfo2;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;
import com.pelvorix.fs.impl.media.MediaStoreUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies (or moves) entries to their targets, folders with everything in them, counting bytes in
 * stats. A name that already exists is put to the decision listener as a FileTask: result 1
 * overwrites, 2 keeps both under a new name, 3 skips, 4 skips this and every later conflict,
 * anything else cancels. Copied files are added to the media store.
 */
public class CopyTask extends Task {
	protected FileSystemManager fileSystem;
	protected List<ArchiveEntry> entries;
	protected boolean move;
	private boolean skipAll;
	private final List<String> copied = new ArrayList<String>();

	public CopyTask(FileSystemManager fileSystem, List<ArchiveEntry> entries, boolean move) {
		this.fileSystem = fileSystem;
		this.entries = entries;
		this.move = move;
		type = move ? 3 : 2;
	}

	public List<FileInfo2> getSourceFiles() {
		List<FileInfo2> files = new ArrayList<FileInfo2>();
		for (ArchiveEntry e : entries) {
			files.add(e.file);
		}
		return files;
	}

	@Override
	public boolean doWork() {
		stats.totalSize = 0;
		stats.processedSize = 0;
		for (ArchiveEntry e : entries) {
			stats.totalSize += sizeOf(e.file);
		}
		try {
			for (ArchiveEntry e : entries) {
				if (!copy(e.file, e.target)) {
					return false;
				}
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

	private long sizeOf(FileInfo2 file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		try {
			for (FileInfo2 child : fileSystem.listFiles(file.getPath())) {
				size += sizeOf(child);
			}
		} catch (FileSystemException ignored) {
			// an unreadable folder counts as empty
		}
		return size;
	}

	/**
	 * False when the user cancelled.
	 */
	private boolean copy(FileInfo2 source, String target) throws IOException, FileSystemException {
		if (resumeIfRequested()) {
			return false;
		}
		if (source.isDirectory() && target.startsWith(source.getPath() + "/")) {
			throw new IOException("Can't copy a folder into itself: " + target);
		}
		if (fileSystem.exists(target) && !(source.isDirectory() && fileSystem.isDirectory(target))) {
			if (skipAll) {
				return true;
			}
			int answer = 2;
			if (getDecisionListener() != null) {
				AccessTasks.FileTask decision = requestDecision(AccessTasks.FileTask.class, PathUtils2.getFileName(target), null,
						source, fileSystem.getFileObject(target));
				decision.isMove = move;
				answer = decision.result;
			}
			if (answer == 1) {
				if (target.equals(source.getPath())) {
					return true;
				}
				fileSystem.delete(target);
			} else if (answer == 2) {
				target = freeName(target);
			} else if (answer == 3) {
				return true;
			} else if (answer == 4) {
				skipAll = true;
				return true;
			} else {
				setResult(1, null);
				return false;
			}
		}
		if (source.isDirectory()) {
			fileSystem.mkdirs(target);
			for (FileInfo2 child : fileSystem.listFiles(source.getPath())) {
				if (!copy(child, target + "/" + child.getName())) {
					return false;
				}
			}
		} else {
			stats.currentPath = source.getPath();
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
		if (move) {
			fileSystem.delete(source.getPath());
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
}
