package app.core;

import com.pelvorix.fs.FileObject;

/**
 * One file or folder of a copy: the source, the path it goes to, and its size.
 */
public class ArchiveEntry {
	public FileObject file;
	public String target;
	public long size;
	/** A new file whose copy has begun and not ended: cancelling after a failure removes it. */
	public boolean extractable;

	public ArchiveEntry(FileObject file, String target, long size) {
		this.file = file;
		this.target = target;
		this.size = size;
	}
}
