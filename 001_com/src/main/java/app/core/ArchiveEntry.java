package app.core;

import com.pelvorix.fs.FileInfo2;

/**
 * One file or folder of a copy: the source, the path it goes to, and its size.
 */
public class ArchiveEntry {
	public FileInfo2 file;
	public String target;
	public long size;
	/** A new file whose copy has begun and not ended: cancelling after a failure removes it. */
	public boolean extractable;

	public ArchiveEntry(FileInfo2 file, String target, long size) {
		this.file = file;
		this.target = target;
		this.size = size;
	}
}
