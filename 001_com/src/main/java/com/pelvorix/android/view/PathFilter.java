/*
 * Filters file objects by settings looked up for one path and mode; those settings are cached at
 * construction for accept.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.pop.utils.FileUtils;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

public class PathFilter implements FileObjectFilter {
	private FileUtils.FileInfo cachedInfo;
	private String path;
	private int mode;

	public PathFilter(String path, int mode) {
		this.path = path;
		this.mode = mode;
		cachedInfo = FileUtils.getFilterInfo(path, mode);
	}

	@Override
	public boolean accept(FileObject file) {
		// With no settings for the path, every file is accepted.
		if (cachedInfo == null) {
			return true;
		}
		return !FileUtils.isFiltered(cachedInfo, file, mode);
	}

	public boolean isUnreadable() {
		// Reads the settings afresh instead of using the cache.
		FileUtils.FileInfo info = FileUtils.getFilterInfo(path, mode);
		if (info == null) {
			return true;
		}
		return !info.hideFiles && !info.hideFolders;
	}
}
