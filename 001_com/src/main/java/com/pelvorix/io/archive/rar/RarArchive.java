package com.pelvorix.io.archive.rar;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.UnsupportedRarEncryptedException;
import com.github.junrar.exception.UnsupportedRarV5Exception;
import com.github.junrar.rarfile.FileHeader;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.core.ArchiveExtractor;

import java.io.File;
import java.io.FileInputStream;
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
 * RAR archives (RAR 1.5 to 4, with password) read through junrar. An archive junrar can't open
 * for its encryption fails with "rarEncryptedException", so callers can offer the other engine;
 * a failed password check with "WRONG PASSWORD".
 */
public class RarArchive extends ArchiveExtractor {
	private Archive archive;
	private List<ArchiveEntryFile> entries;
	private final Map<String, FileHeader> headers = new HashMap<String, FileHeader>();

	public RarArchive(String archivePath, String localDirectory) {
		super(archivePath, localDirectory);
	}

	private Archive open() throws IOException {
		if (archive == null) {
			try {
				archive = new Archive(new File(archivePath), password);
			} catch (UnsupportedRarEncryptedException e) {
				throw new IOException("rarEncryptedException", e);
			} catch (UnsupportedRarV5Exception e) {
				throw new IOException("NOT_SUPPORTED_ENC_ALG: RAR5", e);
			} catch (RarException e) {
				throw new IOException(e.getMessage() == null ? "Bad RAR archive: " + archivePath : e.getMessage(), e);
			}
		}
		return archive;
	}

	@Override
	public void setPassword(String password) {
		super.setPassword(password);
		if (archive != null) {
			archive.setPassword(password);
		}
	}

	@Override
	public boolean isLoaded() {
		return entries != null;
	}

	@Override
	public void loadEntries() throws IOException {
		Archive rar = open();
		List<ArchiveEntryFile> list = new ArrayList<ArchiveEntryFile>();
		headers.clear();
		for (FileHeader header : rar.getFileHeaders()) {
			String path = normalize(header.getFileName());
			if (!headers.containsKey(path)) {
				headers.put(path, header);
				list.add(new RarArchiveEntryFile(path, header));
			}
		}
		entries = list;
	}

	@Override
	protected Iterator<ArchiveEntryFile> entryIterator() {
		return entries.iterator();
	}

	@Override
	public InputStream getInputStream(String entryPath) throws IOException {
		Archive rar = open();
		if (entries == null) {
			loadEntries();
		}
		FileHeader header = headers.get(normalize(entryPath));
		if (header == null) {
			throw new IOException("No such entry: " + entryPath);
		}
		// junrar reports a bad password or CRC only through extractFile, so the entry is written
		// to a temporary file first
		File dir = localDirectory == null ? null : new File(localDirectory);
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			dir = null;
		}
		final File tmp = File.createTempFile("rar", ".tmp", dir);
		OutputStream out = new FileOutputStream(tmp);
		try {
			rar.extractFile(header, out);
		} catch (RarException e) {
			tmp.delete();
			throw header.isEncrypted() ? new IOException("WRONG PASSWORD", e) : new IOException(String.valueOf(e.getMessage()), e);
		} finally {
			out.close();
		}
		return new FileInputStream(tmp) {
			@Override
			public void close() throws IOException {
				super.close();
				tmp.delete();
			}
		};
	}

	@Override
	public void close() throws IOException {
		entries = null;
		if (archive != null) {
			archive.close();
			archive = null;
		}
	}
}
