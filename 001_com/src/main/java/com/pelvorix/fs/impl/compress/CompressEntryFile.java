/*
 * Presents one entry of an opened archive as a FileObject by wrapping a CompressFileObject and
 * forwarding most calls to it. It also carries the archive extractor, the archive's own path and a
 * password, which CompressFileUtils reads to open or list the entry. The constructors chain from
 * one to three arguments, so the archive and its path are only set when the longer forms are used.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import app.core.ArchiveExtractor;

import java.io.File;

public class CompressEntryFile implements FileObject {

    /**
     * Stays null unless the three-argument constructor is used; CompressFileUtils.openStream then
     * matches neither archive type and returns null.
     */
    private ArchiveExtractor archive = null;
    private CompressFileObject file;
    private String archivePath;
    /**
     * Set through setPassword; CompressFileUtils.listChildren copies the parent's value onto each
     * child it creates.
     */
    private String password;

    public CompressEntryFile(CompressFileObject file) {
        this.file = file;
    }

    public String getArchivePath() {
        return archivePath;
    }

    @Override
    public long getModifiedTime() {
    	return file.getModifiedTime();
    }
    
    @Override
    public long getCachedModifiedTime() {
    	return file.getCachedModifiedTime();
    }
    
    @Override
    public void setSortOrder(int sortOrder) {
        this.file.setSortOrder(sortOrder);
    }

    @Override
    public String getDisplayPath() {
        // Joins the archive path, a fixed separator constant and the wrapped file's display path,
        // which is the entry file's absolute path.
        return archivePath + "ARCHIVE_COMPRESS_Js1a7M5e_9yAcTvFX" + file.getDisplayPath();
    }


    @Override
    public boolean isDirectory() {  return file.isDirectory(); }


    @Override
    public boolean supports(int feature) { return file.supports(feature); }

    @Override
    public String getName() {
        // Example: an encrypted entry named "a.txt" arrives as "a.txt * ", trims to "a.txt *",
        // ends in '*', and returns "a.txt" once a non-blank password is set.
        String fileName = file.getName().trim();
        int len = fileName.length() - 1;
        char lastChar = fileName.charAt(len);
        // Drop the encryption marker once a password is known
        if (!CommonUtils.isBlank(password) && '*' == lastChar) {
            String compressEncrypt = fileName.substring(0, len);
            return compressEncrypt.trim();
        } else {
            return fileName;
        }
    }

    @Override
    public String getPath() {  return file.getPath(); }

    @Override
    public boolean isWritable() {     return file.isWritable(); }

    @Override
    public int getSortOrder() { return file.getSortOrder(); }

    @Override
    public Object getExtra(String key) { return file.getExtra(key); }

    @Override
    public Object putExtra(String key, Object value) {          return file.putExtra(key, value); }

    @Override
    public boolean isAccessible() throws FileSystemException {          return file.isAccessible(); }

    @Override
    public long lastModified() {            return file.lastModified(); }

    @Override
    public long length() {              return file.length(); }

    @Override
    public FileType getFileType() {              return file.getFileType(); }

    @Override
    public void setFileType(FileType type) {           file.setFileType(type); }

    @Override
    public void setWritable(boolean writable) {             file.setWritable(writable); }

    public File getFile() {          return file.getFile(); }

    public ArchiveExtractor getArchive() {
        return this.archive;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setName(String name) {
        this.file.setName(name);
    }

    /**
     * Chains to the single-argument constructor, so the archive extractor stays null.
     */
    public CompressEntryFile(CompressFileObject file, String archivePath){
        this(file);
        this.archivePath = archivePath;
    }


    /**
     * Builds on the two-argument form and then attaches the extractor that CompressFileUtils needs
     * to read the entry.
     */
    public CompressEntryFile(CompressFileObject file, ArchiveExtractor archive, String archivePath){
        this(file, archivePath);
        this.archive = archive;
    }


}
