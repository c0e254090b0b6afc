package com.pelvorix.android.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders for file listings.
 */
public class FileComparators {
	/**
	 * Folders before files, then by name ignoring case.
	 */
	public static final Comparator<File> DEFAULT = new Comparator<File>() {
		@Override
		public int compare(File a, File b) {
			if (a.isDirectory() != b.isDirectory()) {
				return a.isDirectory() ? -1 : 1;
			}
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};
}
