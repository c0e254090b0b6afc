package com.pelvorix.io.archive.sevenzip;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The 7z engine: reads (Archive) and writes (ArchiveWriter) 7z files, AES-256 encrypted or not,
 * through commons-compress. Paths inside the archive are given as "/dir/name". A wrong password
 * fails with an IOException saying "WRONG PASSWORD".
 */
public class SevenZipEngine {
	public static final String WRONG_PASSWORD = "WRONG PASSWORD";

	/**
	 * Told when a file starts (its output or source path) and, as bytes go, the count of files
	 * done, the bytes of this file, all bytes so far and the bytes of all files.
	 */
	public interface ProgressListener {
		void on(SevenZipEngine engine, String nextFile);

		void off(SevenZipEngine engine, long currentFileNum, long extractedCount, long totalSize, long fileProgress);
	}

	/**
	 * One entry as listed.
	 */
	public static class ArchiveEntry {
		public final String path;
		public final boolean directory;
		public final long size;
		public final long time;
		public final boolean encrypted;

		ArchiveEntry(SevenZArchiveEntry entry) {
			path = "/" + entry.getName().replace('\\', '/');
			directory = entry.isDirectory();
			size = directory ? 0 : entry.getSize();
			time = entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : 0;
			encrypted = isEncrypted(entry);
		}
	}

	/**
	 * Also carries the user's text for it, which SevenZipArchiveFile looks for.
	 */
	static String wrongPassword() {
		FexApplication app = FexApplication.getInstance();
		return app == null ? WRONG_PASSWORD : WRONG_PASSWORD + ": " + app.getString(R.string.password_error);
	}

	protected final ProgressListener listener;
	protected volatile boolean cancelled;
	protected long done;

	SevenZipEngine(ProgressListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	static boolean isEncrypted(SevenZArchiveEntry entry) {
		Iterable<? extends SevenZMethodConfiguration> methods = entry.getContentMethods();
		if (methods != null) {
			for (SevenZMethodConfiguration m : methods) {
				if (m.getMethod() == SevenZMethod.AES256SHA256) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The current entry of a 7z file read in order.
	 */
	private static class EntryStream extends InputStream {
		private final SevenZFile file;

		EntryStream(SevenZFile file) {
			this.file = file;
		}

		@Override
		public int read() throws IOException {
			return file.read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return file.read(b, off, len);
		}
	}

	protected void copy(InputStream in, OutputStream out, long fileNum, long total) throws IOException {
		byte[] buf = new byte[16384];
		long fileDone = 0;
		int len;
		while (!cancelled && (len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
			fileDone += len;
			done += len;
			if (listener != null) {
				listener.off(this, fileNum, fileDone, done, total);
			}
		}
	}

	/**
	 * A 7z file to list and extract; the charset is not used, 7z names are Unicode.
	 */
	public static class Archive extends SevenZipEngine {
		private final String path;

		public Archive(String path, String charset, ProgressListener listener) {
			super(listener);
			this.path = path;
		}

		private SevenZFile open(String password) throws IOException {
			File file = new File(path);
			try {
				return password == null ? new SevenZFile(file) : new SevenZFile(file, password.toCharArray());
			} catch (PasswordRequiredException e) {
				throw e;
			} catch (IOException e) {
				if (password != null && hasEncryptedHeaders()) {
					throw new IOException(wrongPassword(), e);
				}
				throw e;
			}
		}

		/**
		 * True when the entry list itself is encrypted, so nothing shows without the password.
		 */
		public boolean hasEncryptedHeaders() {
			try {
				new SevenZFile(new File(path)).close();
				return false;
			} catch (PasswordRequiredException e) {
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		public List<ArchiveEntry> listEntries(String password) throws IOException {
			List<ArchiveEntry> list = new ArrayList<ArchiveEntry>();
			SevenZFile file = open(password);
			try {
				// the content methods, which tell encryption, are known once an entry is reached
				SevenZArchiveEntry entry;
				while ((entry = file.getNextEntry()) != null) {
					list.add(new ArchiveEntry(entry));
				}
			} finally {
				file.close();
			}
			return list;
		}

		/**
		 * The entry paths, or none when the list is encrypted.
		 */
		public List<String> readEntryNames() throws IOException {
			List<String> names = new ArrayList<String>();
			if (hasEncryptedHeaders()) {
				return names;
			}
			for (ArchiveEntry entry : listEntries(null)) {
				names.add(entry.path);
			}
			return names;
		}

		public boolean isEncrypted() {
			if (hasEncryptedHeaders()) {
				return true;
			}
			try {
				for (ArchiveEntry entry : listEntries(null)) {
					if (entry.encrypted) {
						return true;
					}
				}
			} catch (IOException ignored) {
			}
			return false;
		}

		public boolean checkEntry(String name) {
			try {
				for (String entry : readEntryNames()) {
					if (entry.equals(name) || entry.equals("/" + name)) {
						return true;
					}
				}
			} catch (IOException ignored) {
			}
			return false;
		}

		public void extractAll(String outDir, String password) throws IOException {
			extract(outDir, null, password);
		}

		/**
		 * Writes the entries at or under the given paths ("/" or null for all) below outDir.
		 */
		public void extract(String outDir, List<String> entries, String password) throws IOException {
			cancelled = false;
			done = 0;
			SevenZFile file = open(password);
			try {
				long total = 0;
				for (SevenZArchiveEntry entry : file.getEntries()) {
					if (isSelected("/" + entry.getName().replace('\\', '/'), entries) && !entry.isDirectory()) {
						total += entry.getSize();
					}
				}
				long fileNum = 0;
				java.nio.file.Path outPath = new File(outDir).getCanonicalFile().toPath();
				SevenZArchiveEntry entry;
				while (!cancelled && (entry = file.getNextEntry()) != null) {
					if (!isSelected("/" + entry.getName().replace('\\', '/'), entries)) {
						continue;
					}
					File target = new File(outDir, entry.getName());
					if (!target.getCanonicalFile().toPath().startsWith(outPath)) {
						throw new IOException("Entry outside output folder: " + entry.getName());
					}
					if (entry.isDirectory()) {
						if (!target.isDirectory() && !target.mkdirs()) {
							throw new IOException("path_create_error: " + target.getPath());
						}
						continue;
					}
					File parent = target.getParentFile();
					if (!parent.isDirectory() && !parent.mkdirs()) {
						throw new IOException("path_create_error: " + parent.getPath());
					}
					if (listener != null) {
						listener.on(this, target.getPath());
					}
					OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
					try {
						copy(new EntryStream(file), out, fileNum++, total);
					} catch (IOException | RuntimeException e) {
						if (password != null && isEncrypted(entry)) {
							throw new IOException(wrongPassword(), e);
						}
						throw e;
					} finally {
						out.close();
					}
					if (entry.getHasLastModifiedDate()) {
						target.setLastModified(entry.getLastModifiedDate().getTime());
					}
				}
			} finally {
				file.close();
			}
		}

		private static boolean isSelected(String path, List<String> entries) {
			if (entries == null || entries.isEmpty()) {
				return true;
			}
			for (String e : entries) {
				if ("/".equals(e) || path.equals(e) || path.startsWith(e.endsWith("/") ? e : e + "/")) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Packs files and folders, each under its own name, into a new 7z (LZMA2), encrypting
	 * content and names when a password is given.
	 */
	public static class ArchiveWriter extends SevenZipEngine {
		private final List<String> sources;

		public ArchiveWriter(List<String> sources, ProgressListener listener) {
			super(listener);
			this.sources = sources;
		}

		/**
		 * False when cancelled; the partial file is left for the caller to remove.
		 */
		public boolean compress(String workDir, String outPath, String password) throws IOException {
			cancelled = false;
			done = 0;
			File out = new File(outPath);
			SevenZOutputFile archive = password == null ? new SevenZOutputFile(out) : new SevenZOutputFile(out, password.toCharArray());
			try {
				long fileNum = 0;
				for (String source : sources) {
					File file = new File(source);
					fileNum = add(archive, file, file.getName(), fileNum);
					if (cancelled) {
						return false;
					}
				}
				archive.finish();
			} finally {
				archive.close();
			}
			return !cancelled;
		}

		private long add(SevenZOutputFile archive, File file, String name, long fileNum) throws IOException {
			if (cancelled) {
				return fileNum;
			}
			archive.putArchiveEntry(archive.createArchiveEntry(file, name));
			if (file.isDirectory()) {
				archive.closeArchiveEntry();
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						fileNum = add(archive, child, name + "/" + child.getName(), fileNum);
					}
				}
				return fileNum;
			}
			if (listener != null) {
				listener.on(this, file.getPath());
			}
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				byte[] buf = new byte[16384];
				long fileDone = 0;
				int len;
				while (!cancelled && (len = in.read(buf)) != -1) {
					archive.write(buf, 0, len);
					fileDone += len;
					done += len;
					if (listener != null) {
						listener.off(this, fileNum, fileDone, done, file.length());
					}
				}
			} finally {
				in.close();
			}
			archive.closeArchiveEntry();
			return fileNum + 1;
		}
	}
}
