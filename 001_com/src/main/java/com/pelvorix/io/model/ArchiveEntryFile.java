package com.pelvorix.io.model;

import java.io.File;
import java.io.FileFilter;
import com.pelvorix.android.util.FileComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One entry of an archive seen as a file: its path inside the archive ("/dir/name"), size, time,
 * whether it is encrypted, and for a folder its child entries.
 */
public class ArchiveEntryFile extends ExtFile {
	private static final long serialVersionUID = 1L;

	protected boolean directory;
	protected long size;
	protected long time;
	protected boolean encrypted;
	private final List<ArchiveEntryFile> children = new ArrayList<ArchiveEntryFile>();
	private ArchiveEntryFile parent;

	public ArchiveEntryFile(String path, boolean directory, long size, long time, boolean encrypted) {
		super(path);
		this.directory = directory;
		this.size = size;
		this.time = time;
		this.encrypted = encrypted;
	}

	public void addChild(ArchiveEntryFile child) {
		children.add(child);
		child.parent = this;
	}

	/** The folder entry holding this one; null for the archive's root. */
	@Override
	public File getParentFile() {
		return parent;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	@Override
	public boolean isDirectory() {
		return directory;
	}

	@Override
	public boolean isFile() {
		return !directory;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public long length() {
		return size;
	}

	@Override
	public long lastModified() {
		return time;
	}

	@Override
	public File[] listFiles(FileFilter filter) {
		if (!directory) {
			return null;
		}
		List<File> files = new ArrayList<File>();
		for (ArchiveEntryFile child : children) {
			if (filter == null || filter.accept(child)) {
				files.add(child);
			}
		}
		Collections.sort(files, FileComparators.DEFAULT);
		return files.toArray(new File[0]);
	}
}
