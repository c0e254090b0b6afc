/*
 * Represents a file or directory by its path string alone, with a time handed to the FileItem
 * base; the scanner builds one for each subdirectory. exists checks document-tree paths through
 * DocumentTreeHelper and other paths through java.io.File, and toFileObject wraps the path in a
 * NamedFile.
 */
package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.NamedFile;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;

import java.io.File;

public class FilePathItem extends FileItem {

	private long size;
    private final String path;

	/**
	 * Uses a time of 0.
	 */
	public FilePathItem(String path) {
		this(path, 0);
	}
	
	public FilePathItem(String path, long time) {
		super(time);
        this.path = path;
	}

	@Override
	public final String getPath() {
		return path;
	}

    @Override
    public long getSize() {
        return size;
    }

    public final File getFile() {
		return new File(path);
	}

    @Override
    public boolean exists() {
        if (PathUtils2.isDocumentTreePath(path)) {
            FileObject fileInfo = DocumentTreeHelper.queryDocument(path);
            if (fileInfo != null) {
                try {
                    return fileInfo.isAccessible();
                } catch (FileSystemException e) {
                }
            }
            // A null query result or a FileSystemException counts as not existing.
            return false;
        } else {
            return getFile().exists();
        }
    }

    @Override
    public FileObject toFileObject() {
        BaseFileObject fileObject = new NamedFile(path);
        // The item's time is passed as the last-modified value.
        fileObject.setLastModified(lastModified);
        return fileObject;
    }
}
