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
		// Any non-null name marks the object as a directory; its value is not used.
		if (name != null) {
			directory = true;
		}
	}

	@Override
	public long lastModified() {
		// Scaled by 1000, so the attribute value is taken as seconds and returned as milliseconds.
		return (long) attrs.f() * 1000;
	}

	@Override
	public long length() {
		return attrs.j();
	}

	@Override
	protected boolean checkDeletable() {
		return checkWritable();
	}

	@Override
	protected boolean checkReadable() {
		// Compares the index where 1 occurs with 'r', not the character at position 1.
		return attrs.i().indexOf(1) == 'r';
	}

	@Override
	protected boolean checkWritable() {
		// Compares the index where 2 occurs with 'w', not the character at position 2.
		return attrs.i().indexOf(2) == 'w';
	}

	@Override
	protected FileType detectFileType() {
		if (attrs.l()) {
			return FileType.FileSystems;
		}
		return FileType.FILE;
	}

	@Override
	public boolean checkAccess() throws FileSystemException {
		return false;
	}
}
