package com.pelvorix.io.archive.sevenzip;

import com.pelvorix.io.model.ArchiveEntryFile;

/**
 * An entry of a 7z archive; every file of an archive that needs a password counts as encrypted.
 */
public class SevenZipArchiveEntryFile extends ArchiveEntryFile {
	private static final long serialVersionUID = 1L;

	public SevenZipArchiveEntryFile(SevenZipEngine.ArchiveEntry entry, boolean passwordRequired) {
		super(entry.path, entry.directory, entry.size, entry.time, !entry.directory && (entry.encrypted || passwordRequired));
	}
}
