/*
 * Named file entry that reports itself as always accessible, passing type, path and name to
 * NamedFile.
 */
package com.pelvorix.android.widget;

import com.pelvorix.fs.FileType;
import com.pelvorix.fs.NamedFile;

class FsFileEntry extends NamedFile {
	public FsFileEntry(FileType type, String path, String filename) {
		super(path, type, filename);
	}

	@Override
	public boolean isAccessible() {
		return true;
	}
}
