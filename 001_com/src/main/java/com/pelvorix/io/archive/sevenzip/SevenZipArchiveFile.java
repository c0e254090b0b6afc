/*
 * Adapts a 7z engine to the ArchiveExtractor contract. The constructor opens the archive once to
 * read entry names and whether it is encrypted, and loadEntries lists full entries with the
 * current password. The extract methods open a fresh engine archive whose progress listener
 * forwards to the caller's callback. The password is asked for at most once while unset and is
 * kept across calls, but a password-error failure clears it so the next call asks again. Each
 * extraction ends in close, which drops the loaded entry list, so isLoaded turns false and
 * entryIterator needs loadEntries again.
 */
package com.pelvorix.io.archive.sevenzip;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.core.ArchiveExtractCallback;
import app.core.ArchiveExtractor;
import app.core.FileStatsCounter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SevenZipArchiveFile extends ArchiveExtractor {

	/**
	 * Replaced by every extraction so that cancel reaches the engine instance that is currently
	 * running.
	 */
	private SevenZipEngine.Archive archive;
	
	private String password;
	private boolean passwordRequired;
	
	/**
	 * Engine entries filled by loadEntries and reset to null by close; entryIterator reads them.
	 */
	List<SevenZipEngine.ArchiveEntry> entries;
	
	public SevenZipArchiveFile(String archivePath, String localDirectory) throws IOException {
		super(archivePath, localDirectory);
		
		// The listener is a no-op because this instance only reads entry names and the encryption
		// flag.
		archive = new SevenZipEngine.Archive(archivePath, charset, new SevenZipEngine.ProgressListener() {
			
			@Override
			public void off(SevenZipEngine engine, long currentFileNum, long extractedCount, long totalSize,
					long fileProgress) {
			}
			
			@Override
			public void on(SevenZipEngine engine, String nextFile) {
			}
		});

		entryNames = archive.readEntryNames();
		passwordRequired = archive.isEncrypted();
	}

	@Override
	public boolean isEncrypted() {
		return passwordRequired;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		if (archive != null) {
			archive.cancel();
		}
	}
	
	@Override
	public boolean checkEntry(String name) {
		return archive.checkEntry(name);
	}
	
	@Override
	public void close() throws IOException {
		entries = null;
	}

	@Override
	public void extract(List<String> entries, final ArchiveExtractCallback callback) throws IOException {

		// An encrypted archive asks for the password once; nothing is extracted without one.
		if (passwordRequired && password == null) {
			password = callback.getPassword();
			if (password == null) {
				return;
			}
		}

		processedSize = 0;

		FileStatsCounter counter = new FileStatsCounter();
		List<ArchiveEntryFile> child = new LinkedList<ArchiveEntryFile>();
		if (entries == null) {
			entries = new ArrayList<String>();
		}

		// An empty selection becomes the root "/", meaning the whole archive; the caller's list is
		// changed in place.
		if (entries.size() == 0) {
			entries.add("/");
		}

		try {

			for (String entryPath : entries) {
				// Sizes and counts come from fileMap keyed by entry path, so the totals given to
				// onStart cover every selected path.
				ArchiveEntryFile entry = fileMap.get(entryPath);
				child.add(entry);
				counter.scan(entry);
			}

			callback.onStart(new File(archivePath).getName(), counter.getTotalSize(), counter.getFileCount() + counter.getDirCount());

			// This fresh engine archive has a live listener: the fourth long of off is passed on
			// as the progress value, and on reports each file's name and its current size on disk.
			archive = new SevenZipEngine.Archive(archivePath, charset, new SevenZipEngine.ProgressListener() {

				@Override
				public void off(SevenZipEngine engine, long arg1, long arg2, long count, long arg4) {
					callback.onProgress(count);
				}

				@Override
				public void on(SevenZipEngine engine, String path) {
					callback.onFileStart(new File(path).getName(), LocalFile.getFileSize(path));
				}
			});
			archive.extract(callback.getOutputDir(), entries, password);
		} catch (IOException e) {
			// Matching the localized password_error text detects a wrong password; clearing the
			// cached one makes the next extract prompt again, while the exception still
			// propagates.
			if (e.getMessage() != null && e.getMessage().contains(FexApplication.getInstance().getResources().getString(R.string.password_error))) {
				password = null;
			}
			throw e;
		} finally {
			close();
		}
	}

	@Override
	public void extractAll(final ArchiveExtractCallback callback) throws IOException, FileSystemException {

		try {
			if (passwordRequired && password == null) {
				password = callback.getPassword();
				if (password == null) {
					return;
				}
			}

			FileStatsCounter counter = new FileStatsCounter();

			// entryIterator reads the list that loadEntries fills; the loop tallies sizes and
			// counts for onStart.
			loadEntries();
			for (Iterator<ArchiveEntryFile> it = entryIterator(); it.hasNext();) {
				counter.scan(it.next());
			}

			callback.onStart(new File(archivePath).getName(), counter.getTotalSize(), counter.getFileCount() + counter.getDirCount());

			archive = new SevenZipEngine.Archive(archivePath, charset, new SevenZipEngine.ProgressListener() {

				@Override
				public void off(SevenZipEngine engine, long arg1, long arg2, long count, long arg4) {
					callback.onProgress(count);
				}

				@Override
				public void on(SevenZipEngine engine, String path) {
					callback.onFileStart(new File(path).getName(), LocalFile.getFileSize(path));
				}
			});
			archive.extractAll(callback.getOutputDir(), password);

		} catch (IOException e) {
			if (e.getMessage() != null && e.getMessage().contains(FexApplication.getInstance().getResources().getString(R.string.password_error))) {
				password = null;
			}
			throw e;
		} finally {
			close();
		}
	}

	@Override
	public void extractEntry(ArchiveEntryFile e, ArchiveExtractCallback callback) throws IOException, FileSystemException {
		List<String> list = new ArrayList<String>();
		list.add(e.getPath());
		extract(list, callback);
	}

	@Override
	public File extractEntryToFile(final ArchiveEntryFile entry, final ArchiveExtractCallback callback) throws IOException, FileSystemException {

		String outputFolderPath = callback.getOutputDir();

		List<String> entries = new ArrayList<String>();
		entries.add(entry.getPath());
		extract(entries, callback);

		// A null result means the password prompt was declined and nothing was extracted.
		// Otherwise the path is the output directory joined with the entry path, so "/out" and
		// "docs/a.txt" give "/out/docs/a.txt".
		if (passwordRequired && password == null) {
			return null;
		} else {
			return new File(outputFolderPath, entry.getPath());
		}
	}
	@Override
	public InputStream getInputStream(String entryPath) throws IOException {
		return null;
	}
	@Override
	protected Iterator<ArchiveEntryFile> entryIterator() {
		Iterator<SevenZipEngine.ArchiveEntry> it = entries.iterator();
		return new Iterator<ArchiveEntryFile>() {

			@Override
			public void remove() {
			}

			@Override
			public ArchiveEntryFile next() {
				return new SevenZipArchiveEntryFile(it.next(), passwordRequired);
			}

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}
		};
	}

	@Override
	public boolean isLoaded() {
		return entries != null;
	}
	@Override
	public void loadEntries() throws IOException {
		// A separate engine instance with a no-op listener, so listing does not replace the
		// archive that cancel targets.
		SevenZipEngine.Archive opened = new SevenZipEngine.Archive(archivePath, charset, new SevenZipEngine.ProgressListener() {

			@Override
			public void off(SevenZipEngine engine, long arg1, long arg2, long arg3, long arg4) {
			}

			@Override
			public void on(SevenZipEngine engine, String arg1) {
			}
		});

		try {
			entries = opened.listEntries(password);
		} catch (Exception e) {
			// Any failure, checked or not, becomes an IOException carrying only the original
			// message.
			throw new IOException(e.getMessage());
		}
	}
}
