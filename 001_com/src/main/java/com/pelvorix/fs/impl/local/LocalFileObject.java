/*
 * Builds file-list entries for the local file system, either from a java.io.File or from given
 * values. The File constructors all chain down to the four-argument one. It reads name, size and
 * times from disk, tags a directory with the sticky extra when the manager reports it sticky, and
 * can store a child count. The value-only constructor never touches the disk and always yields a
 * regular file.
 */
package com.pelvorix.fs.impl.local;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileType;

import java.io.File;
import java.io.FilenameFilter;
import java.net.Socket;

public class LocalFileObject extends BaseFileObject {
	@Override
	public boolean isAccessible() throws FileSystemException {
		// Existence is checked on disk at every call, using the display path rather than any
		// cached state.
		File f = new File(getDisplayPath());
		return f.exists();
	}

	@Override
	public void setLastModified(long time) {
		// Only the in-memory field changes; the timestamp of the file on disk is left as it is.
		this.modifiedTime = time;
	}
    
    public LocalFileObject(File file) {
        this(null, file, false);
    }
    
    public LocalFileObject(File file, long cachedModifiedTime) {
        this(null, file, false, cachedModifiedTime);
    }
    
    public LocalFileObject(Socket server, File file, boolean needCount) {
    	this(server, file, needCount, -1);
    }
    
    public LocalFileObject(Socket server, File file, boolean needCount, long cachedModifiedTime) {
        super(file.getPath());
        setName(file.getName());
        length = file.length();
        modifiedTime = file.lastModified();
        this.cachedModifiedTime = cachedModifiedTime;
        // The directory flag comes from the file itself, with or without a socket.
        this.directory = file.isDirectory();
        
        if(file.isDirectory()) {
        	fileType = FileType.FileSystems;
        	if(FileSystemManager.getInstance().isSticky(file.getAbsolutePath())) {
        		putExtra("folder_sticky", Boolean.TRUE);
        	}
        	// The count is computed only when asked for and when no child_count is already stored,
        	// so a preset count is kept.
        	if(getExtra("child_count") == null && needCount) {
        		// hidden entries are only counted when they are shown
        		File[] files = file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
				        if(AppSettings.getInstance().isShowHidden()){
				            return true;
				        }
				        return !filename.startsWith(".");
					}
        		});
        		
				// listFiles gives null when the directory can't be listed, and then no child_count
				// is stored at all.
				if (files != null) {
					putExtra("child_count", files.length);
                }
        	}
        }else {
        	fileType = FileType.REGULAR;
        }
    }
    
    public LocalFileObject(String path, String name, long length, long modifiedTime, long cachedModifiedTime) {
        super(path);
        setName(name);
        this.length = length;
        this.modifiedTime = modifiedTime;
        this.cachedModifiedTime = cachedModifiedTime;
        fileType = FileType.REGULAR;
    }
}
