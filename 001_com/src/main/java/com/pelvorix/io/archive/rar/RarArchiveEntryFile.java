package com.pelvorix.io.archive.rar;

import com.github.junrar.rarfile.FileHeader;
import com.pelvorix.io.model.ArchiveEntryFile;

/**
 * An entry of a RAR archive, with the junrar header it was read from.
 */
public class RarArchiveEntryFile extends ArchiveEntryFile {
	private static final long serialVersionUID = 1L;

	/**
	 * The header of one RAR entry.
	 */
	public static class RarEntry {
		private final FileHeader header;

		RarEntry(FileHeader header) {
			this.header = header;
		}

		public FileHeader getHeader() {
			return header;
		}

		/**
		 * A file continued from the previous volume is counted and written with its first part.
		 */
		public boolean shouldSkip() {
			return header.isSplitBefore();
		}
	}

	private final RarEntry archiveEntry;

	public RarArchiveEntryFile(String path, FileHeader header) {
		super(path, header.isDirectory(), header.getFullUnpackSize(),
				header.getMTime() == null ? 0 : header.getMTime().getTime(), header.isEncrypted());
		archiveEntry = new RarEntry(header);
	}

	public RarEntry getArchiveEntry() {
		return archiveEntry;
	}
}
