package app.core;

import com.pelvorix.fs.FileSystemException;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the archive readers (zip, rar, 7z, gz): lists the entries as a tree of
 * ArchiveEntryFile under "/", and writes chosen entries, or all of them, under an output folder,
 * keeping their paths. Subclasses list the raw entries and open one entry's content.
 */
public abstract class ArchiveExtractor {
	protected String archivePath;
	/** Folder where single entries are written to be opened. */
	protected String localDirectory;
	protected String charset;
	protected String password;
	protected List<String> entryNames;
	/** Every entry by its path ("/", "/dir", "/dir/name"), filled by load(). */
	protected Map<String, ArchiveEntryFile> fileMap = new HashMap<String, ArchiveEntryFile>();
	protected long processedSize;
	protected volatile boolean cancelled;
	protected volatile boolean running;

	public ArchiveExtractor(String archivePath, String localDirectory) {
		this.archivePath = archivePath;
		this.localDirectory = localDirectory;
	}

	public String getFilePath() {
		return archivePath;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean checkEntry(String name) {
		return fileMap.containsKey(normalize(name));
	}

	public void close() throws IOException {
	}

	/**
	 * Closes quietly and forgets the entry tree.
	 */
	public void release() {
		try {
			close();
		} catch (IOException ignored) {
		}
		fileMap.clear();
	}

	/**
	 * Forgets the entry tree so the next load reads the archive again.
	 */
	public void clearCache() {
		fileMap.clear();
	}

	public abstract boolean isLoaded();

	public abstract void loadEntries() throws IOException;

	protected abstract Iterator<ArchiveEntryFile> entryIterator();

	/**
	 * Opens one file entry's content with the current password.
	 */
	public abstract InputStream getInputStream(String entryPath) throws IOException;

	/**
	 * True when some entry is encrypted.
	 */
	public boolean isEncrypted() {
		try {
			if (fileMap.isEmpty()) {
				load();
			}
		} catch (IOException e) {
			return false;
		}
		for (ArchiveEntryFile entry : fileMap.values()) {
			if (entry.isEncrypted()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the first encrypted entry through with the password; false when that fails.
	 */
	public boolean checkPassword(String password) {
		String old = this.password;
		setPassword(password);
		try {
			if (fileMap.isEmpty()) {
				load();
			}
			for (ArchiveEntryFile entry : fileMap.values()) {
				if (entry.isEncrypted() && !entry.isDirectory()) {
					InputStream in = getInputStream(entry.getPath());
					try {
						byte[] buf = new byte[8192];
						while (in.read(buf) != -1) {
						}
					} finally {
						in.close();
					}
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			setPassword(old);
			return false;
		}
	}

	/**
	 * Lists the entries and builds the tree, adding folder entries that the archive leaves out.
	 */
	public void load() throws IOException {
		loadEntries();
		fileMap.clear();
		ArchiveEntryFile root = new ArchiveEntryFile("/", true, 0, 0, false);
		fileMap.put("/", root);
		entryNames = new ArrayList<String>();
		for (Iterator<ArchiveEntryFile> it = entryIterator(); it.hasNext(); ) {
			ArchiveEntryFile entry = it.next();
			String path = normalize(entry.getPath());
			ArchiveEntryFile known = fileMap.get(path);
			if (known != null) {
				// a folder made up for an earlier child; the archive's own entry stays out
				continue;
			}
			fileMap.put(path, entry);
			entryNames.add(path);
			parentOf(path).addChild(entry);
		}
	}

	private ArchiveEntryFile parentOf(String path) {
		int slash = path.lastIndexOf('/');
		String parentPath = slash <= 0 ? "/" : path.substring(0, slash);
		ArchiveEntryFile parent = fileMap.get(parentPath);
		if (parent == null) {
			parent = new ArchiveEntryFile(parentPath, true, 0, 0, false);
			fileMap.put(parentPath, parent);
			parentOf(parentPath).addChild(parent);
		}
		return parent;
	}

	/**
	 * The names the entries (or folders) have when the archive is read in another charset: the
	 * same entries, found by their place in the archive.
	 */
	public List<String> namesIn(String otherCharset, List<String> names) throws IOException {
		if (otherCharset == null || otherCharset.equals(charset) || names.isEmpty()) {
			return names;
		}
		if (entryNames == null) {
			load();
		}
		ArchiveExtractor other = ArchiveFactory.create(archivePath, otherCharset, true);
		other.load();
		List<String> result = new ArrayList<String>();
		for (String name : names) {
			String path = normalize(name);
			String found = path;
			for (int i = 0; i < entryNames.size() && i < other.entryNames.size(); i++) {
				String entry = entryNames.get(i);
				if (entry.equals(path) || entry.startsWith(path + "/")) {
					// as many levels of the other name as the name has
					String[] parts = other.entryNames.get(i).split("/");
					found = String.join("/", java.util.Arrays.copyOf(parts, path.split("/").length));
					break;
				}
			}
			result.add(found);
		}
		return result;
	}

	protected static String normalize(String name) {
		String path = name.replace('\\', '/');
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	public ArchiveEntryFile getRootEntry() {
		return fileMap.get("/");
	}

	public ArchiveEntryFile getEntry(String path) throws IOException {
		if (fileMap.isEmpty()) {
			load();
		}
		return fileMap.get(normalize(path));
	}

	public void extractFiles(List<String> entries, ArchiveExtractCallback callback) throws IOException, FileSystemException {
		extract(entries, callback);
	}

	public void extractAll(ArchiveExtractCallback callback) throws IOException, FileSystemException {
		extract(null, callback);
	}

	public void extractEntry(ArchiveEntryFile entry, ArchiveExtractCallback callback) throws IOException, FileSystemException {
		List<String> list = new ArrayList<String>();
		list.add(entry.getPath());
		extract(list, callback);
	}

	/**
	 * Writes the entry under the callback's folder and gives that file, or null when nothing was
	 * written (no password, cancelled, or kept).
	 */
	public File extractEntryToFile(ArchiveEntryFile entry, ArchiveExtractCallback callback) throws IOException, FileSystemException {
		extractEntry(entry, callback);
		File out = new File(callback.getOutputDir(), entry.getPath());
		return out.exists() ? out : null;
	}

	/**
	 * Writes the named entries (a folder with everything under it; null or empty for all) under
	 * the callback's output folder, keeping their paths inside the archive.
	 */
	public void extract(List<String> entries, ArchiveExtractCallback callback) throws IOException, FileSystemException {
		if (fileMap.isEmpty()) {
			load();
		}
		if (password == null && isEncrypted()) {
			password = callback.getPassword();
			if (password == null) {
				return;
			}
		}
		cancelled = false;
		running = true;
		processedSize = 0;
		try {
			List<ArchiveEntryFile> selected = new ArrayList<ArchiveEntryFile>();
			if (entries == null || entries.isEmpty()) {
				collect(getRootEntry(), selected);
			} else {
				for (String name : entries) {
					ArchiveEntryFile entry = fileMap.get(normalize(name));
					if (entry == null) {
						throw new IOException("No such entry: " + name);
					}
					collect(entry, selected);
				}
			}
			long total = 0;
			for (ArchiveEntryFile entry : selected) {
				total += entry.length();
			}
			callback.onStart(new File(archivePath).getName(), total, selected.size());
			File outDir = new File(callback.getOutputDir());
			java.nio.file.Path outPath = outDir.getCanonicalFile().toPath();
			byte[] buf = new byte[16384];
			for (ArchiveEntryFile entry : selected) {
				if (cancelled || callback.isCancelled()) {
					break;
				}
				File target = new File(outDir, entry.getPath());
				if (!target.getCanonicalFile().toPath().startsWith(outPath)) {
					throw new IOException("Entry outside output folder: " + entry.getPath());
				}
				if (entry.isDirectory()) {
					if (!target.isDirectory() && !target.mkdirs()) {
						throw new IOException("path_create_error: " + target.getPath());
					}
					continue;
				}
				if (target.exists() && !callback.confirmOverwrite(target.getPath())) {
					continue;
				}
				File parent = target.getParentFile();
				if (!parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("path_create_error: " + parent.getPath());
				}
				callback.onFileStart(entry.getName(), entry.length());
				InputStream in = getInputStream(entry.getPath());
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						if (cancelled || callback.isCancelled()) {
							break;
						}
						out.write(buf, 0, len);
						processedSize += len;
						callback.onProgress(processedSize);
					}
				} finally {
					out.close();
					in.close();
				}
				if (cancelled || callback.isCancelled()) {
					target.delete();
				} else {
					if (entry.lastModified() > 0) {
						target.setLastModified(entry.lastModified());
					}
					callback.onFileWritten(target.getPath());
				}
			}
		} finally {
			running = false;
		}
	}

	private static void collect(ArchiveEntryFile entry, List<ArchiveEntryFile> into) {
		if (!"/".equals(entry.getPath())) {
			into.add(entry);
		}
		if (entry.isDirectory()) {
			for (java.io.File child : entry.listFiles()) {
				collect((ArchiveEntryFile) child, into);
			}
		}
	}
}
