/*
 * Adapts a java.io.File, possibly an ArchiveEntryFile, to the FileObject interface. Most answers
 * are fixed: extras are not stored, features are unsupported, and access checks return false. Only
 * the path, length, time and type come from the wrapped file. The display name is computed once in
 * the constructor, with a marker added for encrypted non-directory entries.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;

public class CompressFileObject implements FileObject {
    private File file;

    /**
     * Defaults to -2 until setSortOrder is called.
     */
    protected int sortOrder = -2;

    protected boolean enabled = true;

    /**
     * Computed only in the constructor; setName does nothing, so this value never changes
     * afterward.
     */
    private String displayName;

    public CompressFileObject(File file) {
        this.file = file;
        // Encrypted archive entries are marked with a trailing asterisk
        if (!file.isDirectory() && (file instanceof ArchiveEntryFile) && ((ArchiveEntryFile)file).isEncrypted()) {
            // Adds the " * " suffix that CompressEntryFile.getName trims and strips once a
            // password is known.
            this.displayName = file.getName() + " * ";
        } else {
            this.displayName = file.getName();
        }
    }

    public File getFile(){
        return this.file;
    }

    @Override
    public long getModifiedTime() {
    	return lastModified();
    }
    
    @Override
    public long getCachedModifiedTime() {
    	// Always 0, since no cached time is kept.
    	return 0;
    }
    
    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String getDisplayPath() {
        return this.file.getAbsolutePath();
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean supports(int feature) {
        return false;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public String getPath() {
        return this.file.getPath();
    }

    @Override
    public boolean isWritable() {
        return this.enabled;
    }

    @Override
    public int getSortOrder() {
        return this.sortOrder;
    }

    @Override
    public Object getExtra(String k) {
        return null;
    }

    @Override
    public Object putExtra(String k, Object v) {
        return null;
    }

    @Override
    public boolean isAccessible() throws FileSystemException {
        return false;
    }

    @Override
    public long lastModified() {
        return this.file.lastModified();
    }

    @Override
    public long length() {
        return this.file.length();
    }

    @Override
    public FileType getFileType() {
        // Directories map to FileSystems and everything else maps to RegularFile, based on the
        // wrapped file rather than isDirectory above.
        if(this.file.isDirectory())
        return FileType.FileSystems;
        return FileType.RegularFile;
    }

    @Override
    public void setFileType(FileType type) {
    }

    @Override
    public void setWritable(boolean writable) {
        this.enabled = false;
    }
}
