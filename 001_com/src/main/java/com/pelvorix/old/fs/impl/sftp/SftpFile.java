/*
 * Describes a remote SFTP entry using the JSch attributes fetched with it; times, size, type and
 * owner permissions are all read from those attributes.
 */
package com.pelvorix.old.fs.impl.sftp;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;
import com.jcraft.jsch.SftpATTRS;

public class SftpFile extends BaseFileObject {

	private SftpATTRS attrs;

	public SftpFile(SftpATTRS attrs, String path, String name) {
		super(path);
		this.attrs = attrs;
		setName(PathUtils2.getFileName(path));
		// Only whether name is null matters here: a non-null value marks the object as a
		// directory, and the name itself comes from the path.
		if (name != null) {
			directory = true;
		}
	}

	@Override
	public long lastModified() {
		// MTime is in seconds. Casting before multiplying avoids int overflow, since 1,700,000,000
		// s times 1000 exceeds the int range.
		return (long) attrs.getMTime() * 1000;
	}

	@Override
	public long length() {
		return attrs.getSize();
	}

	protected boolean checkDeletable() {
		return isWritable();
	}

	/**
	 * In a permission string such as "-rw-r--r--", index 1 is the owner's read bit and index 2 the
	 * owner's write bit.
	 */
	protected boolean checkReadable() {
		return attrs.getPermissionsString().charAt(1) == 'r';
	}

	@Override
	public boolean isWritable() {
		return attrs.getPermissionsString().charAt(2) == 'w';
	}

	@Override
	protected FileType detectFileType() {
		if (attrs.isDir()) {
			return FileType.FileSystems;
		}
		return FileType.FILE;
	}

	@Override
	public boolean isAccessible() throws FileSystemException {
		return false;
	}
}
