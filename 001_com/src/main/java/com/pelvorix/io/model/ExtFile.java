/*
 * Extends java.io.File so that directory listings return ExtFile children, filtered and sorted by
 * FileComparators.DEFAULT, and so that byte streams can be opened directly on the path.
 */
package com.pelvorix.io.model;

import com.pelvorix.android.util.FileComparators;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ExtFile extends File {
	private static final long serialVersionUID = 1L;

	public ExtFile(String pathname) {
		super(pathname);
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(this.getPath());
	}

	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(this.getPath());
	}

	public void copyTo(File dest) {

	}

	@Override
	public File[] listFiles() {
		// The cast picks the FileFilter overload, and a null filter keeps every child.
		return listFiles((FileFilter) null);
	}

	@Override
	public File[] listFiles(FileFilter filter) {
		File[] files0 = super.listFiles();
		// File.listFiles gives null when this path is not a readable directory, and that null is
		// passed on.
		if (files0 == null) {
			return null;
		}
		ArrayList<ExtFile> files = new ArrayList<ExtFile>();
		for (int i = 0; i < files0.length; i++) {
			if (filter == null || filter.accept(files0[i])) {
				files.add(new ExtFile(files0[i].getAbsolutePath()));
			}
		}
		Collections.sort(files, FileComparators.DEFAULT);
		// The array type is File[], though each element is an ExtFile.
		return files.toArray(new File[0]);
	}
}
