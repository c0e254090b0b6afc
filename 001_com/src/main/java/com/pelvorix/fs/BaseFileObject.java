/*
 * Partial FileObject that keeps path, display path, size, times, type and flags in fields, which
 * callers and subclasses fill in through setters. Identity rests on the display path: equals
 * compares it through PathUtils2.pathEquals and hashCode hashes its PathUtils2-normalized form.
 * Some values are worked out on first read and kept: the name comes from the display path, the
 * file type from detectFileType, and the cached modified time from lastModified.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;

/**
 * 
 * 提供一个基本的文件对象实现，不是完整的实现。
 * 
 * 
 */
public class BaseFileObject implements FileObject {

	protected String path;
	protected String name;
	protected String displayPath;
	protected FileType fileType = FileType.UNRESOLVED;
	/**
	 * -1 marks size and modified time as unknown until set.
	 */
	protected long length = -1L;
	protected long modifiedTime = -1L;
	/**
	 * Copy of lastModified taken on the first getCachedModifiedTime call; -1 means it has not been
	 * taken yet.
	 */
	protected long cachedModifiedTime = -1L;
	protected TypedMap extras = null;
	protected boolean directory = false;
	/**
	 * -2 is the value setName restores whenever the name changes.
	 */
	protected int sortOrder = -2;
	protected boolean writable = true;
	private boolean copyable = true;
	private boolean movable = true;
	private boolean renamable = true;

	@Override
	public long getModifiedTime() {
		return lastModified();
	}

	@Override
	public long getCachedModifiedTime() {
		// If lastModified itself returns -1, it is read again on every call, since -1 also means
		// not cached.
		if (cachedModifiedTime == -1)
			cachedModifiedTime = lastModified();
		return cachedModifiedTime;
	}

	@Override
	public void setSortOrder(int order) {
		sortOrder = order;
	}
	
	@Override
	public String getDisplayPath() {
		return displayPath;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof FileObject) {
			FileObject info = (FileObject) obj;
			// With no display path, only the same instance counts as equal, which matches
			// hashCode's fallback to the identity hash.
			if (displayPath != null)
				return PathUtils2.pathEquals(displayPath, info.getDisplayPath());
		}

		return false;
	}

	@Override
	public int hashCode() {
		return displayPath == null ? super.hashCode() : PathUtils2.normalizePath(displayPath).hashCode();
	}

	@Override
	public boolean isDirectory() {
		return directory;
	}

	@Override
	public boolean supports(int command) {
		// Each command code is tested on its own: 1 copy, 2 move, 4 rename. A combined value such
		// as 3 matches no case and returns false.
		switch (command) {
		case 1:
			return isCopyable();
		case 2:
			return isMovable();
		case 4:
			return isRenamable();
		}
		return false;
	}

	@Override
	public String getName() {
		if (name == null) {
			// Derived from displayPath on the first call and kept; a null result becomes an empty
			// string so callers never get null.
			name = PathUtils2.getNameFromPath(displayPath);
		}
		if (name == null)
			name = "";
		return name;
	}

	@Override
	public String getPath() {
		PathUtils2.checkPath(path);
		return path;
	}

	protected boolean isRenamable() {
		return renamable;
	}

	protected boolean isCopyable() {
		return copyable;
	}

	protected boolean isMovable() {
		return movable;
	}


	@Override
	public boolean isWritable() {
		return writable;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public Object getExtra(String key) {
		if (extras != null)
			return extras.get(key);
		return null;
	}

	@Override
	public Object putExtra(String key, Object obj) {
		if (extras == null)
			extras = new TypedMap();
		return extras.put(key, obj);
	}

	@Override
	public boolean isAccessible() throws FileSystemException {
		return false;
	}

	@Override
	public long lastModified() {
		return modifiedTime;
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public FileType getFileType() {
		// The detected type replaces UNRESOLVED. The base detectFileType returns the current
		// field, so without an override the type stays UNRESOLVED and detection runs again on each
		// call.
		if (fileType == FileType.UNRESOLVED) 
			fileType = detectFileType();
		return fileType;
	}

	protected FileType detectFileType() {
		return fileType;
	}

	@Override
	public void setWritable(boolean writable) {
		this.writable = writable;
	}


	@Override
	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}
	

	@Override
	public void setName(String newName) {
		// Nothing happens when both names are null or the name is unchanged.
		if (name != null || newName != null) {
			if (name == null || !name.equals(newName)) {
				if (name != null) {
					// Replaces everything from the last occurrence of the old name onward in both
					// paths, so /a/b.txt named b.txt becomes /a/c.txt for c.txt. Both paths must
					// be non-null and contain the old name, or substring receives -1 and throws.
					path = path.substring(0, path.lastIndexOf(name)) + newName;
					displayPath = displayPath.substring(0, displayPath.lastIndexOf(name)) + newName;
				}
				// When the old name was null, only the name field changes and the paths stay as
				// they were.
				name = newName;
				sortOrder = -2;
			}
		}
	}

	public void setLastModified(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	@Override
	public String toString() {
		return getDisplayPath();
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	public BaseFileObject() {
	}

	/**
	 * path feeds getPath and renaming; displayPath drives the name, equality, hashing and
	 * toString.
	 */
	public BaseFileObject(String path, String displayPath) {
		this.path = path;
		this.displayPath = displayPath;
	}

	public BaseFileObject(String path) {
		this.path = path;
		this.displayPath = path;
	}

	public BaseFileObject(String path, String displayPath, FileType fileType) {
		this(path, displayPath);
		this.fileType = fileType;
	}

	public BaseFileObject(String path, FileType fileType) {
		this(path);
		this.fileType = fileType;
	}
}
