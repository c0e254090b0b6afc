/*
 * Builds a FileObject from document metadata: an id, a parent path, a name, a directory flag, a
 * size and a modified time. These fill the BaseFileObject fields and set the type from the
 * directory flag. It is always reported as accessible.
 */
package com.pelvorix.fs.impl.local;

import androidx.annotation.NonNull;

import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

public class DocumentFileObject extends BaseFileObject {

	private final String docId;

	public DocumentFileObject(String docId, String path, String name,
			boolean isDirectory, long length, long lastModified) {
		this.docId = docId;
		this.name = name;

		// Ensures a separator, so path "/a" with directory name "b" becomes "/a/b/", and a file
		// "c" becomes "/a/c".
		if (!path.endsWith("/")) {
			path += "/";
		}
		
		this.path = path + name + (isDirectory ? "/" : "");

		this.displayPath = this.path;
		this.modifiedTime = lastModified;
		this.length = length;

		this.fileType = isDirectory ? FileType.FileSystems : FileType.RegularFile;
	}

	@NonNull
	@Override
	public String toString() {
		return "DocumentFileObject{" +
				"docId='" + docId +
				"'path='" + path +
				"'lastModified='" + modifiedTime +
				"'size='" + length +
				"'type='" + fileType + '\'' +
				'}';
	}

	@Override
	public boolean isAccessible() throws FileSystemException {
		return true;
	}
}
