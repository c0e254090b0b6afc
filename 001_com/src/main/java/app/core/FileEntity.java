/*
 * Represents one scanned file as a database row: the static create factory lowercases the
 * extension, then fills in the file type, size and modification time from a File. The object then
 * writes itself either through a prepared insert statement or as ContentValues. The caller fills
 * the %s in insertSql with a table name, and bindValues binds its fourteen placeholders by
 * position, so the column order in the SQL and the bind indexes must change together. Path, name,
 * ids and timestamps live in TaskResult; this class adds size, type, extension, group and archive
 * data.
 */
package app.core;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.pelvorix.android.util.FileTypeUtil;

import java.io.File;

public class FileEntity extends TaskResult {

    private long timeAccess;
    private long timeCreated;
    private long size;
    private String extension;
    private int fileType;
    private String groupName;

    /**
     * The columns here map to bind indexes 1 to 14 in bindValues in this order; adding a column
     * needs both a new "?" and a bind at the matching index.
     */
    public static String insertSql = "insert into %s" + "(pid, name, timecreated, lastmodified, timeaccess, isNomedia, isLogPath, size, filetype, extension, groupname, pathtype, groupType, archive) " +
            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Kept in memory and printed by toString, but not written by bindValues or by either
     * ContentValues method.
     */
    private int category;

    /**
     * Bound as column 14 and stays 0 unless setArchive is called.
     */
    private int archive = 0;

    /**
     * Example: ext "JPG" is stored as "jpg" and its type comes from FileTypeUtil, while a null or
     * empty ext keeps fileType -1. A null file leaves size at 0 and does not set the modification
     * time here.
     */
    public static FileEntity create(File file, String path, String name, String ext) {
        int fileType = -1;
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            fileType = FileTypeUtil.getFileType(ext);
        }
        FileEntity fileEntity = new FileEntity(path, name, ext);
        fileEntity.setFileType(fileType);
        if (file != null) {
            fileEntity.setModifiedTime(file.lastModified());
            fileEntity.setSize(file.length());
        }
        return fileEntity;
    }

    private FileEntity(String path, String name, String ext) {
        super(path, name);
        size = 0;
        extension = ext;
    }

    public int getCategory() {
        return category;
    }

    public long getTimeAccess() {
        return timeAccess;
    }

    public String getExtension() {
        return extension;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public long getSize() {
        return size;
    }

    public int getFileType() {
        return fileType;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public void setFileTypeHint(int fileType) {

    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTimeAccess(long timeAccess) {
        this.timeAccess = timeAccess;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    @Override
    public void bindValues(SQLiteStatement statement) {
        statement.bindLong(1, getPid());
        statement.bindString(2, getName());
        statement.bindLong(3, getCreateTime());
        statement.bindLong(4, getModifiedTime());
        statement.bindLong(5, getAccessTime());
        statement.bindLong(6, isNomedia() ? 1 : 0);
        statement.bindLong(7, isLogPath() ? 1 : 0);
        statement.bindLong(8, size);
        statement.bindLong(9, fileType);
        if (extension == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, extension);
        }
        if (getGroupName() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, getGroupName());
        }
        statement.bindLong(12, getPathType());
        statement.bindLong(13, getGroupType());
        statement.bindLong(14, archive);
    }

    @Override
    public ContentValues toContentValues() {
        // Adds file-specific columns on top of the base values; category and archive are not
        // included.
        ContentValues contentValues = super.toContentValues();
        contentValues.put("pid", getPid());
        contentValues.put("size", size);
        contentValues.put("filetype", fileType);
        contentValues.put("extension", extension);
        contentValues.put("groupname", getGroupName());
        return contentValues;
    }

    @Override
    public ContentValues toUpdateValues() {
        // Beyond what the base class supplies, an update only rewrites the size.
        ContentValues contentValues = super.toUpdateValues();
        contentValues.put("size", size);
        return contentValues;
    }

    @Override
    public String toString() {
        return "FileEntity{" +
                "path='" + getPath() + '\'' +
                ", name='" + getName() + '\'' +
                ", lastModified=" + getModifiedTime() +
                ", isLogPath=" + isLogPath() +
                ", size=" + size +
                ", type=" + fileType +
                ", category=" + category +
                ", groupName='" + groupName + '\'' +
                '}';
    }

    public long getLastModified() {
        return getModifiedTime();
    }

    public FileEntity(String path, String name, long lastModified, long size) {
        this(-1, path, name, lastModified, size);
    }

    /**
     * Entities built this way have a null extension and fileType 0 until they are set, so
     * bindValues writes NULL and 0 for those columns.
     */
    public FileEntity(long id, String path, String name, long lastModified, long size) {
        super(id, path, name, lastModified);
        this.size = size;
    }


}
