/*
 * Holds an array of files and a current position, and turns the file at that position into an item
 * through a subclass hook; removing a file by absolute path rebuilds the array one element
 * shorter.
 */
package com.pelvorix.android.widget;

import java.io.File;

public abstract class FileList {
	private File[] files;
	int index = 0;

	public int getCount() {
		if (files == null) {
			return 0;
		} else {
			return files.length;
		}
	}

	public File[] getFiles() {
		return files;
	}

	public Object getFileAt(int i) {
		return files[i];
	}

	/**
	 * Subclass hook that getCurrentItem calls with the file at the clamped index and the caller's
	 * path.
	 */
	protected abstract Object resolveItem(File f, String path);

	public Object getCurrentItem(String path) {
		// Clamps a stale index after files were removed; an empty list yields null.
		if (getCount() == 0) {
			return null;
		}
		if (index >= getCount()) {
			index = getCount() - 1;
		}
		return resolveItem(files[index], path);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void removeFile(String path) {
		if (files == null) {
			return;
		}
		int i = 0;
		for (i = 0; i < files.length; i++) {
			if (path.equals(files[i].getAbsolutePath())) {
				break;
			}
		}
		if (i == files.length) {
			return;
		}
		// Only the first match is dropped and the files on both sides are copied around it;
		// removing index 1 of [a, b, c] gives [a, c].
		File[] fs = new File[files.length - 1];
		for (int j = 0; j < i; j++) {
			fs[j] = files[j];
		}
		for (int j = i + 1; j < files.length; j++) {
			fs[j - 1] = files[j];
		}
		files = fs;
	}

	public boolean setFiles(File[] files) {
		this.files = files;
		return true;
	}
}
