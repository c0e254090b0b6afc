package com.pelvorix.io.archive.aeszip;

import com.pelvorix.io.model.ArchiveEntryFile;

import net.lingala.zip4j.model.FileHeader;

import app.core.ArchiveExtractor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Zip archives, encrypted (ZipCrypto or AES) or not. prepare() makes the AesZipFile so a
 * password can be set before ArchiveLoader reads the entries.
 */
public class AesZipArchive extends ArchiveExtractor {
	private AesZipFile zipFile;
	private List<ArchiveEntryFile> entries;

	public AesZipArchive(String archivePath, String localDirectory) {
		super(archivePath, localDirectory);
	}

	public void prepare() {
		if (zipFile == null) {
			zipFile = new AesZipFile(archivePath, charset);
			if (password != null) {
				zipFile.setPassword(password);
			}
		}
	}

	public AesZipFile getZipFile() {
		return zipFile;
	}

	public void setCanceled(boolean canceled) {
		this.cancelled = canceled;
	}

	@Override
	public void setPassword(String password) {
		super.setPassword(password);
		if (zipFile != null) {
			zipFile.setPassword(password);
		}
	}

	@Override
	public boolean isLoaded() {
		return entries != null;
	}

	@Override
	public void loadEntries() throws IOException {
		prepare();
		List<ArchiveEntryFile> list = new ArrayList<ArchiveEntryFile>();
		for (FileHeader header : zipFile.getFileHeaders()) {
			list.add(new ArchiveEntryFile(normalize(header.getFileName()), header.isDirectory(),
					header.getUncompressedSize(), header.getLastModifiedTimeEpoch(), header.isEncrypted()));
		}
		entries = list;
	}

	@Override
	protected Iterator<ArchiveEntryFile> entryIterator() {
		return entries.iterator();
	}

	@Override
	public InputStream getInputStream(String entryPath) throws IOException {
		prepare();
		return zipFile.getInputStream(entryPath, new PasswordProvider());
	}

	@Override
	public void close() throws IOException {
		entries = null;
	}

	private class PasswordProvider implements app.core.ArchiveExtractCallback.PasswordProvider {
		@Override
		public String getPassword() {
			return password;
		}
	}
}
